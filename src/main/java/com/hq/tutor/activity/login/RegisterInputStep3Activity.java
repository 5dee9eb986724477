/*
 * Lets the user pick one or more of eight interest areas, either as the last registration step or
 * to edit saved interests, and sends the picks to the server. onCreate wires each area's tile to
 * selectView, which flips that tile's check image and the matching mSelected flag, then calls
 * checkNextButton so the finish button is enabled only while at least one flag is set. The finish
 * button turns the flags into a comma-separated list of 1-based ids and sends it through
 * updateUserInfo in registration mode or updateUserInterest in edit mode. Both refresh
 * CurrentUserInfo, set AppStatic flags and close the activity on success.
 */
package com.hq.tutor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.model.Interest;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.BabyInfoUpdate;
import com.hq.tutor.network.user.BabyInfoUpdateNew;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class RegisterInputStep3Activity extends BaseActivity {
    private TextView mTextViewFinish;
    private ViewGroup mViewGroupAbility1;
    private ImageView mAbility1Select;
    private ViewGroup mViewGroupAbility2;
    private ImageView mAbility2Select;
    private ViewGroup mViewGroupAbility3;
    private ImageView mAbility3Select;
    private ViewGroup mViewGroupAbility4;
    private ImageView mAbility4Select;
    private ViewGroup mViewGroupAbility5;
    private ImageView mAbility5Select;
    private ViewGroup mViewGroupAbility6;
    private ImageView mAbility6Select;
    private ViewGroup mViewGroupAbility7;
    private ImageView mAbility7Select;
    private ViewGroup mViewGroupAbility8;
    private ImageView mAbility8Select;
    /**
     * Slot i holds whether interest id i+1 is picked.
     */
    private boolean[] mSelected = new boolean[8];
    /**
     * Check images by slot, kept parallel to mSelected; onCreate fills the slots out of tile
     * order.
     */
    private ImageView[] mAbilitySelectList = new ImageView[8];

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_step3);
        mTextViewFinish = findViewById(R.id.textview_finish);
        mViewGroupAbility1 = findViewById(R.id.icon_group_ability_1);
        mAbility1Select = findViewById(R.id.icon_group_ability_1_select);
        mViewGroupAbility2 = findViewById(R.id.icon_group_ability_2);
        mAbility2Select = findViewById(R.id.icon_group_ability_2_select);
        mViewGroupAbility3 = findViewById(R.id.icon_group_ability_3);
        mAbility3Select = findViewById(R.id.icon_group_ability_3_select);
        mViewGroupAbility4 = findViewById(R.id.icon_group_ability_4);
        mAbility4Select = findViewById(R.id.icon_group_ability_4_select);
        mViewGroupAbility5 = findViewById(R.id.icon_group_ability_5);
        mAbility5Select = findViewById(R.id.icon_group_ability_5_select);
        mViewGroupAbility6 = findViewById(R.id.icon_group_ability_6);
        mAbility6Select = findViewById(R.id.icon_group_ability_6_select);
        mViewGroupAbility7 = findViewById(R.id.icon_group_ability_7);
        mAbility7Select = findViewById(R.id.icon_group_ability_7_select);
        mViewGroupAbility8 = findViewById(R.id.icon_group_ability_8);
        mAbility8Select = findViewById(R.id.icon_group_ability_8_select);

        // Tiles 1-4 and 6-7 map to the same-numbered slot minus one, but tile 5 goes to slot 5 and
        // tile 8 to slot 4. The click listeners below use the same slots, so tile 8 sends id 5 and
        // tile 5 sends id 6.
        mAbilitySelectList[0] = mAbility1Select;
        mAbilitySelectList[1] = mAbility2Select;
        mAbilitySelectList[2] = mAbility3Select;
        mAbilitySelectList[3] = mAbility4Select;
        mAbilitySelectList[5] = mAbility5Select;
        mAbilitySelectList[6] = mAbility6Select;
        mAbilitySelectList[7] = mAbility7Select;
        mAbilitySelectList[4] = mAbility8Select;

        for (int i = 0; i<8;i++){
            mSelected[i] = false;
        }

        // Stays disabled until something is picked; in edit mode the preselection below re-enables
        // it through checkNextButton.
        mTextViewFinish.setEnabled(false);

        Intent intent = getIntent();
        // 0, which is also the value when the extra is absent, means registration; any other value
        // means editing.
        int type = intent.getIntExtra("type",0);
        if(type==0){
            ((TextView)findViewById(R.id.textview_bar_title)).setText("填写资料 （3/3）");
        }else {
            List<Interest> interestList = CurrentUserInfo.get().interestList;
            if(interestList!=null&&interestList.size()>0){
                for (int i=0;i<interestList.size();i++){
                    // Interest ids are 1-based, so id 3 toggles slot 2. Ids above 8 fall outside
                    // the array and selectView ignores them. An id listed twice is toggled back
                    // off.
                    selectView(interestList.get(i).id-1);
                }
            }
            ((TextView)findViewById(R.id.textview_bar_title)).setText("修改关注领域");
            mTextViewFinish.setText("确定");
        }

        // The type read above decides which request runs.
        mTextViewFinish.setOnClickListener(v -> {
            if(type==0){
                updateUserInfo();
            }else {
                updateUserInterest();
            }
        });

        mViewGroupAbility1.setOnClickListener(v -> selectView(0));
        mViewGroupAbility2.setOnClickListener(v -> selectView(1));
        mViewGroupAbility3.setOnClickListener(v -> selectView(2));
        mViewGroupAbility4.setOnClickListener(v -> selectView(3));
        mViewGroupAbility5.setOnClickListener(v -> selectView(5));
        mViewGroupAbility6.setOnClickListener(v -> selectView(6));
        mViewGroupAbility7.setOnClickListener(v -> selectView(7));
        mViewGroupAbility8.setOnClickListener(v -> selectView(4));

        initBackView();

    }

    /**
     * The on/off state is read from the check image's visibility, not from mSelected, so the two
     * must always be changed together. Indices of 8 or more return without change.
     */
    private void selectView(int index) {
        if(mAbilitySelectList==null||mAbilitySelectList.length<=index){
            return;
        }
        ImageView select = mAbilitySelectList[index];
        if(select.getVisibility() == View.VISIBLE) {
            select.setVisibility(View.INVISIBLE);
            mSelected[index] = false;
        }else {
            select.setVisibility(View.VISIBLE);
            mSelected[index] = true;
        }
        checkNextButton();
    }

    /**
     * Enables the button at the first set flag; only when all eight are false is it disabled.
     */
    private void checkNextButton(){
        for (int i = 0; i<8;i++){
            if(mSelected[i]) {
                mTextViewFinish.setEnabled(true);
                return;
            }
        }
        mTextViewFinish.setEnabled(false);
    }

    /**
     * Example: slots 0, 2 and 4 set give the string "1,3,5". Since the button is disabled with
     * nothing picked, the string is normally non-empty.
     */
    private void updateUserInfo() {
        StringBuilder s=new StringBuilder();
        for (int i=0;i<mSelected.length;i++) {
            if (mSelected[i]) {
                if(s.length()>0) {
                    s.append(',');
                }
                s.append(i+1);
            }
        }

        // Written into the shared static BabyInfoUpdateNew.info before makeJsonNew builds the
        // request body.
        BabyInfoUpdateNew.info.ext_info.interest = s.toString();
        showLoading();
        JsonObject info = BabyInfoUpdateNew.makeJsonNew();

        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .registerBabyInfoNew(info)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    CurrentUserInfo.get().update(response);
                    // On success, waits 1000 ms on a Handler tied to the thread running this
                    // callback before setting the flags, hiding the loading view, returning
                    // RESULT_OK and closing.
                    Handler mHandle = new Handler();
                    mHandle.postDelayed(new Runnable(){
                        public void run() {
                            AppStatic.isRefreshInfo = true;
                            AppStatic.isNeedImproveUserInfo = false;
                            hideLoading();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 1000);

                }, throwable -> {
                    // Only ApiException failures show a toast; any failure leaves the activity
                    // open so the user can tap again.
                    hideLoading();
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        // Kept in the inherited mDisposable container along with the activity's other
        // subscriptions.
        mDisposable.add(disposable);
    }

    /**
     * Builds the same id string as updateUserInfo but sends it directly as interestIds with the
     * current userId. On success it closes without setting a result code.
     */
    private void updateUserInterest() {
        StringBuilder s=new StringBuilder();
        for (int i=0;i<mSelected.length;i++) {
            if (mSelected[i]) {
                if(s.length()>0) {
                    s.append(',');
                }
                s.append(i+1);
            }
        }

        // Also copied into the shared BabyInfoUpdate.sBabyInfoUpdate object.
        BabyInfoUpdate.sBabyInfoUpdate.interest=s.toString();
        showLoading();
        JsonObject info = new JsonObject();
        info.addProperty("userId", CurrentUserInfo.get().userId);
        info.addProperty("interestIds", s.toString());

        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .updateUserInfo(info)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    CurrentUserInfo.get().update(response);
                    AppStatic.isRefreshInfo = true;
                    hideLoading();
                    RegisterInputStep3Activity.this.finish();

                }, throwable -> {
                    hideLoading();
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // No teardown beyond what BaseActivity does.
        super.onDestroy();
    }
}
