package com.hq.tutor.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.activity.main.UnreadMessageUpdateEvent;
import com.hq.tutor.activity.message.ExpertMessageActivity;
import com.hq.tutor.activity.message.MessageActivity;
import com.hq.tutor.activity.message.network.GetMessageResponse;
import com.hq.tutor.activity.message.network.Message;
import com.hq.tutor.activity.message.network.MessageService;
import com.hq.tutor.activity.my.collecthistory.MyCollect_HistoryActivity;
import com.hq.tutor.activity.my.collecthistory.MyHistoryActivity;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.activity.webview.webview2.WebView2Activity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.model.Baby;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.view.VipDialog;
import com.hq.tutor.view.badgeview.BadgeView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends Fragment {
    private String mAvatarPath;
    private BadgeView mBadgeView;
    private BadgeView mExpertBadgeView;
    private TextView mKidName;
    private ImageView mKidAvatar;
    private TextView mParentInfo;
    private TextView mKidSchool;
    private CompositeDisposable mDisposable = new CompositeDisposable();
    VipDialog mVipDialog;
    ActivityResultLauncher resultLauncher;
    int intentType = 0;//0:系统消息 1：专家消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, container, false);
        mBadgeView = root.findViewById(R.id.message_badge);
        mBadgeView.setBadgeCount(10);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mExpertBadgeView = new BadgeView(getActivity());
        mExpertBadgeView.setBadgeCount(99);
        mExpertBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mExpertBadgeView.setTargetView(root.findViewById(R.id.msgView_my_zhuanjia));
        mExpertBadgeView.setVisibility(View.INVISIBLE);

        root.findViewById(R.id.tv_my_order).setOnClickListener((v) -> {
            WebView2Activity.inVoke(getActivity(),AppStatic.getVipListUrl(), "我的订单");
        });
        root.findViewById(R.id.tv_my_zuji).setOnClickListener((v) -> {
            MyHistoryActivity.inVoke(getActivity());
        });
        root.findViewById(R.id.tv_my_collect).setOnClickListener((v) -> {
            AppModel.onCheckPerfectSutdent(getActivity(), new CallBack() {
                @Override
                public void onSuc(Object data) {
                    MyCollect_HistoryActivity.inVoke(getActivity(), 1);
                }
                @Override
                public void onFail(Throwable t) {

                }
            });
        });
        root.findViewById(R.id.layout_my_zhuanjia).setOnClickListener((v) -> {
            intentType = 1;
            resultLauncher.launch("expert");
        });

        root.findViewById(R.id.layout_user_info).setOnClickListener((v) -> {
            AppModel.onCheckPerfectSutdent(getActivity(), new CallBack() {
                @Override
                public void onSuc(Object data) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }

                @Override
                public void onFail(Throwable t) {

                }
            });

        });
        root.findViewById(R.id.layout_invite).setOnClickListener((v) -> {
            if(CurrentUserInfo.get().isVip){
                WebViewActivity.jump(getActivity(), StartupConfigHolder.sInstance.h5Pages.inviteFamily+"?tokenLogin="+AppStatic.Authorization, "邀请家人", false);
            }else {
                onShowVipDialog();
            }
        });
        root.findViewById(R.id.layout_message).setOnClickListener((v) -> {
            intentType = 0;
            resultLauncher.launch("msg");
        });
        root.findViewById(R.id.layout_feedback).setOnClickListener((v) -> {
            WebViewActivity.jump(getActivity(),  StartupConfigHolder.sInstance.h5Pages.help, "帮助与反馈", false);
        });
        root.findViewById(R.id.layout_settings).setOnClickListener((v) -> {
            getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
        });
        root.findViewById(R.id.layout_my_vipUn).setOnClickListener((v) -> { //开通vip
            AppModel.onVipOpen(getActivity());
        });
        root.findViewById(R.id.layout_my_vip).setOnClickListener((v) -> { //vip详情
            AppModel.onVipDetail(getActivity());
        });
        mKidName = root.findViewById(R.id.textview_name);
        mKidAvatar = root.findViewById(R.id.imageview_avatar);
        mParentInfo = root.findViewById(R.id.textview_parent);
        mKidSchool = root.findViewById(R.id.textview_school);
        onShowData();
        requestMsgData();
        requestExpertData();
        resultLauncher =  registerForActivityResult(new ActivityResultContract<String, Integer>() {
            @Override
            public Intent createIntent(@NonNull Context context, String input) {
                if(input.equals("msg")){
                    return new Intent(getActivity(), MessageActivity.class);
                }else {
                    return new Intent(getActivity(), ExpertMessageActivity.class);
                }
            }

            @Override
            public Integer parseResult(int resultCode, @Nullable Intent intent) {
                return resultCode;
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer resultCode) {
                if(intentType == 0){
                    requestMsgData();
                }else {
                    requestExpertData();
                }

            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefreshInfo();
    }

    private void onShowData() {
        mBadgeView.setVisibility(View.INVISIBLE);
        Baby baby = CurrentUserInfo.get().baby;
        if (baby != null) {
            mKidName.setText(baby.babyName);
            if(mAvatarPath == null) {
                if (!TextUtils.isEmpty(baby.babyAvatar)) {
                    this.mAvatarPath = baby.babyAvatar;
                    Glide.with(this).load(mAvatarPath).into(mKidAvatar);
                }
            } else {
                if(!mAvatarPath.equals(baby.babyAvatar)) {
                    this.mAvatarPath = baby.babyAvatar;
                    Glide.with(this).load(mAvatarPath).into(mKidAvatar);
                }
            }
            if(!TextUtils.isEmpty(baby.city) && !TextUtils.isEmpty(baby.region)
                    && !TextUtils.isEmpty(baby.babySchool)) {
                mKidSchool.setText(baby.city + baby.region + baby.babySchool);
            }
        }

        StringBuffer storeResult = new StringBuffer();
        if (!TextUtils.isEmpty(CurrentUserInfo.get().identity)) {
            storeResult.append(CurrentUserInfo.get().identity).append(":");
        }
        storeResult.append(CurrentUserInfo.get().phone);
        mParentInfo.setText(storeResult.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnreadMessageUpdateEvent event) {
        int unreademsg_expert =PrefMMKV.get().getInt("expert_message_unread", 0);
        if (unreademsg_expert > 0) {
            if (unreademsg_expert >= 100) {
                mExpertBadgeView.setText("99+");
            }else {
                mExpertBadgeView.setBadgeCount(unreademsg_expert);
            }
            mExpertBadgeView.setVisibility(View.VISIBLE);
        } else {
            mExpertBadgeView.setVisibility(View.GONE);
        }

        int unreadMsg = PrefMMKV.get().getInt("system_message_unread", 0);
        if (unreadMsg > 0) {
            mBadgeView.setBadgeCount(unreadMsg);
            mBadgeView.setVisibility(View.VISIBLE);
        } else {
            mBadgeView.setVisibility(View.INVISIBLE);
        }
    }
    public void onRefreshInfo() {
        if(AppStatic.isRefreshInfo){//刷新数据
            AppModel.onGetUserInfo(new CallBack() {
                @Override
                public void onSuc(Object data) {
                    onShowData();
                    requestMsgData();
                }

                @Override
                public void onFail(Throwable t) {

                }
            });
        }
    }
    /**
     * 网络请求获取消息类型
     */
    private void requestMsgData() {
        Disposable disposable = RetrofitServiceManager.getInstance().create(MessageService.class)
                .getMessage(CurrentUserInfo.get().token)
                .compose(ResponseTransformer.<GetMessageResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<GetMessageResponse>applySchedulers())
                .subscribe(response -> {
                   updateMessage(response);
                }, throwable -> {

                });
        mDisposable.add(disposable);
    }
    /**
     * 网络请求获取消息类型
     */
    private void requestExpertData() {
        Disposable disposable = RetrofitServiceManager.getInstance().create(MessageService.class)
                .getExpertMessage(CurrentUserInfo.get().token)
                .compose(ResponseTransformer.<GetMessageResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<GetMessageResponse>applySchedulers())
                .subscribe(response -> {
                    updateExpertMessage(response);
                }, throwable -> {

                });
        mDisposable.add(disposable);
    }
    private void updateExpertMessage(GetMessageResponse response) {
        if (response == null || response.data == null || response.data.size() == 0) {
            mExpertBadgeView.setVisibility(View.GONE);
            return;
        }

        int number = 0;
        for (Message message : response.data) {
            number +=message.unreadMessageNum;
        }
        if (number > 0) {
            if (number >= 100) {
                mExpertBadgeView.setText("99+");
            }else {
                mExpertBadgeView.setBadgeCount(number);
            }
            mExpertBadgeView.setVisibility(View.VISIBLE);
        } else {
            mExpertBadgeView.setVisibility(View.GONE);
        }
        if( PrefMMKV.get().getInt("expert_message_unread", 0)!= number){
            PrefMMKV.get().putInt("expert_message_unread", number);
            EventBus.getDefault().post(new UnreadMessageUpdateEvent());
        }
    }
    private void updateMessage(GetMessageResponse response) {
        if (response == null || response.data == null) {
            return;
        }
        int number = 0;
        for (Message message : response.data) {
            number +=message.unreadMessageNum;
        }
        if (number > 0) {
            mBadgeView.setBadgeCount(number);
            mBadgeView.setVisibility(View.VISIBLE);
        }
        if( PrefMMKV.get().getInt("system_message_unread", 0)!= number){
            PrefMMKV.get().putInt("system_message_unread", number);
            EventBus.getDefault().post(new UnreadMessageUpdateEvent());
        }
    }
    private void onShowVipDialog() {//普通用户
        if (mVipDialog == null) {
            mVipDialog = new VipDialog(new VipDialog.VipDialogListener() {
                @Override
                public void onOk() {
                    AppModel.onVipOpen(getActivity());
                }
                @Override
                public void onCancel() {

                }
            });
            Bundle bundle = new Bundle();
            String text = "您还不是会员，邀请家人需要开通会员。";
            bundle.putString("text", text);
            mVipDialog.setArguments(bundle);
        }
        mVipDialog.showDialog(mVipDialog, getChildFragmentManager());
    }
}
