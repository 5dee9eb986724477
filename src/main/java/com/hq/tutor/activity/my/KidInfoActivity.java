/*
 * Shows the current child's profile from CurrentUserInfo and lets the user change avatar, sex,
 * nation and class, each change going to the server as its own partial update. Every onResume
 * refills the labels from CurrentUserInfo.get().baby. Each picker callback writes the chosen text
 * straight into its TextView, shows the loading view and sends a request. Most edits build a fresh
 * mUpdateBabyInfo and call sendUpdateRequest; sex goes through sendUpdateSexRequest instead. Both
 * end in sendRequest, which hides the loading view and, on success, feeds the response into
 * CurrentUserInfo and sets AppStatic.isRefreshInfo.
 */
package com.hq.tutor.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.login.RegisterInputHelper;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack2;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.Baby;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.GetNationResponse;
import com.hq.tutor.network.user.ProvinceResponse;
import com.hq.tutor.network.user.ProvinceResponseNew;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.uploader.AliyunFileManager;
import com.hq.tutor.util.FileUtils;
import com.hq.tutor.util.ImageCompress;
import com.hq.tutor.util.ThreadPool;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.SelectDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class KidInfoActivity extends BaseActivity {
    private ImageView mImageViewAvatar;
    /**
     * URL of the avatar last loaded into mImageViewAvatar from the stored profile. onResume
     * compares against it so Glide reloads only when the stored avatar differs. A picked local
     * image is shown without touching this field.
     */
    private String mAvatarPath;
    /**
     * Created on the first sex click and reused after that, so its list and callback come from
     * that first click.
     */
    SelectDialog sexDialog;
    RegisterInputHelper mHelper;

    /**
     * Nation list cached after the first successful fetch. It stays null until then, which tells
     * clickNation to go to the network.
     */
    private List<GetNationResponse.Nation> mNationResponse;
    private ProvinceResponse mProvinceResponse;
    /**
     * Holds only the fields of the edit being sent. Each edit replaces it with a new Baby, so
     * fields from an earlier edit are not sent again.
     */
    private Baby mUpdateBabyInfo = new Baby();
    private ArrayList<String> mSchools = new ArrayList<>();
    private int cId =-1;
    private int aId =-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_info);
        mHelper=new RegisterInputHelper(this,mDisposable);
        mImageViewAvatar = findViewById(R.id.imageview_avatar);
        ((TextView) findViewById(R.id.textview_bar_title)).setText("孩子资料");
        findViewById(R.id.layout_avatar).setOnClickListener(v -> {
            selectImageFile();
        });
        findViewById(R.id.layout_name).setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangeNameActivity.class);
            // The name is not edited here; onResume refills textview_name from CurrentUserInfo
            // when this screen comes back.
            intent.putExtra("changeType", 0);
            startActivity(intent);
        });
        findViewById(R.id.layout_sex).setOnClickListener(v -> {
            List<String> list = new ArrayList<>();
            list.add("男");
            list.add("女");
            if (sexDialog == null) {
                sexDialog = new SelectDialog("性别", list, index -> {
                    // Index 0 maps to sex code 1 (男) and index 1 to code 2 (女); indexes outside
                    // the two-item list are ignored. The label changes before the server answers,
                    // and a failed request does not roll it back.
                    if (index >= 0 && index < list.size()) {
                        ((TextView) findViewById(R.id.textview_sex)).setText((index == 0) ? "男" : "女");
                        showLoading();
                        sendUpdateSexRequest((index == 0) ? 1 : 2);
                    }
                });
            }
            sexDialog.showDialog(sexDialog, getSupportFragmentManager());
        });
        findViewById(R.id.layout_nation).setOnClickListener(v -> {
            clickNation();
        });
        findViewById(R.id.layout_class).setOnClickListener(v -> {
            clickClass();
        });

        initBackView();
    }

    private void selectImageFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1 is what onActivityResult matches to treat the result as a picked avatar.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Baby baby = CurrentUserInfo.get().baby;
        if (baby == null) {
            return;
        }
        // Example: a first resume with babyAvatar "a" loads "a". A later resume with "a" still
        // stored skips Glide, and one with "b" loads "b".
        if (mAvatarPath == null) {
            if (!TextUtils.isEmpty(baby.babyAvatar)) {
                mAvatarPath = baby.babyAvatar;
                Glide.with(this).load(mAvatarPath).into(mImageViewAvatar);
            }
        } else {
            if (!mAvatarPath.equals(baby.babyAvatar)) {
                mAvatarPath = baby.babyAvatar;
                Glide.with(this).load(mAvatarPath).into(mImageViewAvatar);
            }
        }
        ((TextView) findViewById(R.id.textview_name)).setText(baby.babyName);
        ((TextView) findViewById(R.id.textview_sex)).setText((baby.babySex == 1) ? "男" : "女");
        ((TextView) findViewById(R.id.textview_nation)).setText(baby.babyNation);
        // Name, sex and nation above are always set, and sex shows 男 only for code 1 and 女 for any
        // other value. Address and class are set only when every part is non-empty; otherwise the
        // view keeps its current text.
        if (!TextUtils.isEmpty(baby.province) && !TextUtils.isEmpty(baby.city) && !TextUtils.isEmpty(baby.region)) {
            ((TextView) findViewById(R.id.textview_address)).setText(baby.province + baby.city + baby.region);
        }
        ((TextView) findViewById(R.id.textview_school)).setText(baby.babySchool);
        if (!TextUtils.isEmpty(baby.babyGrade) && !TextUtils.isEmpty(baby.babyClass)) {
            ((TextView) findViewById(R.id.textview_class)).setText(baby.babyGrade + baby.babyClass);
        }
    }

    private void clickNation() {
        // The first click fetches the list and opens the dialog from the success callback; later
        // clicks reuse mNationResponse. A failure clears the loading view and toasts only
        // ApiException errors. It leaves the cache null, so the next click fetches again.
        if (mNationResponse==null){
            showLoading();
            Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                    .getNation()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(getNationResponse -> {
                        hideLoading();
                        mNationResponse = getNationResponse.data;
                        showNation();
                    }, throwable -> {
                        hideLoading();
                        if (throwable instanceof ApiException) {
                            ToastUtil.apiException((ApiException) throwable);
                        }

                    });
            mDisposable.add(disposable);

        }else {
            showNation();
        }

    }
    private void showNation(){
        // A null or empty list opens no dialog.
        if (mNationResponse != null && mNationResponse.size() > 0) {
            List<String> list=new ArrayList<>();
            for (GetNationResponse.Nation nation:mNationResponse){
                list.add(nation.nationName);
            }
            SelectDialog dialog = new SelectDialog("民族", list, index -> {
                if (index >= 0 && index < list.size()) {
                    String nation = list.get(index);
                    ((TextView) findViewById(R.id.textview_nation)).setText(nation);
                    // Example: picking a nation sends only {babyId, babyNation: that name}.
                    mUpdateBabyInfo = new Baby();
                    mUpdateBabyInfo.babyNation = nation;
                    showLoading();
                    sendUpdateRequest();
                }
            });
            dialog.showDialog(dialog, getSupportFragmentManager());
        }

    }
    private void clickCity(){
        mHelper.onClickArea(new CallBack2<ProvinceResponseNew.Item>() {
            @Override
            public void onSuc(ProvinceResponseNew.Item... item) {
                mUpdateBabyInfo=new Baby();
                mUpdateBabyInfo.province="内蒙古自治区";
                mUpdateBabyInfo.city=item[0].name;
                mUpdateBabyInfo.region=item[1].name;
                cId=item[0].id;
                aId=item[1].id;
                clickSchool(true);
            }
            @Override
            public void onFail(Throwable t) {

            }
        });
    }

    private void clickSchool(boolean isAddress){
        mHelper.onClickSchool(cId, aId, false, new CallBack2<ProvinceResponseNew.Item>() {
            @Override
            public void onSuc(ProvinceResponseNew.Item... t) {
                ((TextView) findViewById(R.id.textview_school)).setText(t[0].name);
                if (!isAddress) {
                    mUpdateBabyInfo = new Baby();
                } else {
                    String address = mUpdateBabyInfo.province + mUpdateBabyInfo.city + mUpdateBabyInfo.region;
                    ((TextView) findViewById(R.id.textview_address)).setText(address);
                }
                mUpdateBabyInfo.babySchool = t[0].name;
                showLoading();
                sendUpdateRequest();
            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }

    private void clickClass(){
        // The callback's items are read at indexes 1 and 2 as grade and class; index 0 is not used
        // here. The label is their plain concatenation, the same text onResume builds from
        // babyGrade + babyClass.
        mHelper.onClickClass(new CallBack2<ProvinceResponseNew.Item>() {
            @Override
            public void onSuc(ProvinceResponseNew.Item... t) {
                ((TextView) findViewById(R.id.textview_class)).setText(t[1].name + t[2].name);
                mUpdateBabyInfo = new Baby();
                mUpdateBabyInfo.babyGrade = t[1].name;
                mUpdateBabyInfo.babyClass = t[2].name;
                showLoading();
                sendUpdateRequest();
            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a non-null Uri counts, so a cancelled picker is ignored. The
        // picked image is shown at once, before the upload finishes.
        if (requestCode == 1 && data != null) {
            if (data.getData() != null) {
                Glide.with(this).load(data.getData()).into(mImageViewAvatar);
                uploadAvatar(data.getData());
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }

    private void uploadAvatar(Uri image) {
        // The Uri is first turned into a file path; when none can be resolved, the upload is
        // skipped before any loading view appears.
        String oldImagePath = FileUtils.getImageFilePathByUri(this, image);
        HQLog.log("KidInfoActivity:uploadAvatar:" + oldImagePath);
        if (TextUtils.isEmpty(oldImagePath)) return;
        showLoading();
        // Compression and upload run on ThreadPool. A null compression result, an empty upload
        // path or a child profile that has since gone away each end the flow without a request. In
        // each of these cases the loading view is hidden through runOnUiThread.
        ThreadPool.getInstance().execute(() -> {
            String compressImagePath = ImageCompress.get().compress(oldImagePath);
            HQLog.log("KidInfoActivity:compressImagePath:" + compressImagePath);
            if (compressImagePath == null) {
                runOnUiThread(this::hideLoading);
                return;
            }
            String uploadPath = AliyunFileManager.get().uploadFile(compressImagePath,true);
            HQLog.log("KidInfoActivity:uploadPath:" + uploadPath);
            if (TextUtils.isEmpty(uploadPath) || CurrentUserInfo.get().baby == null) {
                runOnUiThread(this::hideLoading);
                return;
            }
            // On success sendUpdateRequest is called from the worker thread with only babyAvatar
            // set.
            mUpdateBabyInfo = new Baby();
            mUpdateBabyInfo.babyAvatar = uploadPath;
            sendUpdateRequest();
        });
    }

    private void sendUpdateRequest() {
        // Each request carries the current child's babyId. Other keys are added only when that
        // field of mUpdateBabyInfo is non-empty, so an avatar change sends just {babyId,
        // babyAvatar}.
        if (CurrentUserInfo.get().baby == null) return;
        JsonObject object = new JsonObject();
        object.addProperty("babyId", CurrentUserInfo.get().baby.babyId);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.babyAvatar)) object.addProperty("babyAvatar", mUpdateBabyInfo.babyAvatar);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.babyNation)) object.addProperty("babyNation", mUpdateBabyInfo.babyNation);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.province)) object.addProperty("province", mUpdateBabyInfo.province);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.city)) object.addProperty("city", mUpdateBabyInfo.city);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.region)) object.addProperty("region", mUpdateBabyInfo.region);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.babySchool)) object.addProperty("babySchool", mUpdateBabyInfo.babySchool);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.babyGrade)) object.addProperty("babyGrade", mUpdateBabyInfo.babyGrade);
        if (!TextUtils.isEmpty(mUpdateBabyInfo.babyClass)) object.addProperty("babyClass", mUpdateBabyInfo.babyClass);
        sendRequest(object);
    }

    /**
     * Sex is sent as an int code, 1 or 2 from the dialog, apart from mUpdateBabyInfo. So it
     * neither clears nor carries the fields of other edits.
     */
    private void sendUpdateSexRequest(int sex) {
        if (CurrentUserInfo.get().baby == null) return;
        JsonObject object = new JsonObject();
        object.addProperty("babyId", CurrentUserInfo.get().baby.babyId);
        object.addProperty("babySex", sex);
        sendRequest(object);
    }

    /**
     * This is where every update ends. On success the response goes into CurrentUserInfo.update,
     * which holds the profile onResume reads, and AppStatic.isRefreshInfo is raised. On error
     * AppModel.showThrowable reports any throwable, unlike the nation fetch, which toasts only
     * ApiException.
     */
    private void sendRequest(JsonObject object) {
        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .updateBabyInfo(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(updateBabyResponse -> {
                    hideLoading();
                    CurrentUserInfo.get().update(updateBabyResponse);
                    AppStatic.isRefreshInfo = true;
                }, throwable -> {
                    hideLoading();
                    AppModel.showThrowable(throwable);
                });
        mDisposable.add(disposable);
    }
}
