/*
 * Second registration step: gathers the child's sex, name, nation, home area, school, class and an
 * optional avatar, and writes each value into the shared static BabyInfoUpdateNew draft as soon as
 * it is chosen. The nation list comes from getNation and is cached. The area, school and class
 * pickers come from RegisterInputHelper, and the school picker takes the city and area ids saved
 * by the last area pick. After every change checkNextButton recomputes whether all required fields
 * are filled, and Next opens RegisterInputStep3Activity. A RESULT_OK from step 3 is passed back up
 * to step 1, so the whole chain closes.
 */
package com.hq.tutor.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.CallBack2;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.BabyInfoUpdateNew;
import com.hq.tutor.network.user.GetNationResponse;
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

public class RegisterInputStep2Activity extends BaseActivity {
    private List<GetNationResponse.Nation> mNationResponse;
    private EditText mEditTextName;
    private AppCompatCheckBox mCheckBoxBoy;
    private AppCompatCheckBox mCheckBoxGirl;
    private TextView mTextViewNation;
    private TextView mTextViewCity;
    private TextView mTextViewSchool;
    private TextView mTextViewClass;
    private TextView mTextViewNext;
    private FrameLayout mFrameLayoutAvatar;
    private ImageView mImageViewAvatar;
    /**
     * Hex colours for Color.parseColor: placeholderColor for an unfilled field, chosenColor once a
     * value has been picked.
     */
    private String placeholderColor = "#A5A8AE";
    private String chosenColor = "#333333";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_step2);
        // The helper shares this activity's mDisposable, so the picker requests it starts are
        // collected with this screen's own subscriptions.
        mHelper = new RegisterInputHelper(this, mDisposable);
        ((TextView) findViewById(R.id.textview_bar_title)).setText("填写资料 （2/3）");
        mCheckBoxBoy = findViewById(R.id.checkbox_boy);
        mCheckBoxGirl = findViewById(R.id.checkbox_girl);
        // Must run after both checkbox fields are assigned, since each listener changes the other
        // box.
        initBoyAndGirl();

        //名字
        mEditTextName = findViewById(R.id.edt_step2_name);
        mEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so clearing the name disables Next at once. An empty text is
                // not written, so the drafts keep the last non-empty name while Next stays
                // disabled until a name is typed again.
                checkNextButton();
                if (!TextUtils.isEmpty(s)) {
                    BabyInfoUpdateNew.info.ext_info.babyName = s.toString();
                    BabyInfoUpdateNew.info.student_info.student_name = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //民族
        mTextViewNation = findViewById(R.id.textview_nation);
        mTextViewNation.setOnClickListener(v -> clickNation());

        //常驻
        mTextViewCity = findViewById(R.id.textview_city);
        mTextViewCity.setOnClickListener(v -> clickCity());

        //学校
        mTextViewSchool = findViewById(R.id.tv_step2_school);
        mTextViewSchool.setOnClickListener(v -> clickSchool());

        //年级
        mTextViewClass = findViewById(R.id.tv_step2_class);
        mTextViewClass.setOnClickListener(v -> clickClass());

        mTextViewNext = findViewById(R.id.textview_next);
        mImageViewAvatar = findViewById(R.id.imageview_avatar);
        // The button only launches step 3; every field was already written into the draft by its
        // own picker or listener.
        mTextViewNext.setOnClickListener(v -> nextStepLauncher.launch(null));
        // Starts disabled; only checkNextButton enables it.
        mTextViewNext.setEnabled(false);
        mFrameLayoutAvatar = findViewById(R.id.framelayout_avatar);
        mFrameLayoutAvatar.setOnClickListener(v -> clickAvatar());

        initBackView();

        // Grey placeholderColor marks an unfilled placeholder; each picker switches its field to
        // chosenColor once a value is chosen.
        mTextViewNation.setTextColor(Color.parseColor(placeholderColor));
        mTextViewCity.setTextColor(Color.parseColor(placeholderColor));
        mTextViewSchool.setTextColor(Color.parseColor(placeholderColor));
        mTextViewClass.setTextColor(Color.parseColor(placeholderColor));

        // If step 3 returns RESULT_OK, this screen sets RESULT_OK as well and closes, which in
        // turn lets step 1 close; any other result leaves this screen as it was.
        nextStepLauncher = registerForActivityResult(new ActivityResultContract<String, Integer>() {
            @Override
            public Intent createIntent(Context context, String input) {
                return new Intent(RegisterInputStep2Activity.this, RegisterInputStep3Activity.class);
            }

            @Override
            public Integer parseResult(int resultCode, Intent intent) {
                return resultCode;
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                if (result == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Makes the two boxes act as a pair once either is tapped. Both start unchecked, and the
     * listeners are attached afterwards, so the reset fires nothing. Tapping Boy: Boy becomes
     * true, Girl is set false (already false, so no event) and babySex = 1. Tapping Boy again: Boy
     * becomes false, Girl is set true, Girl's listener sets Boy false (unchanged, so no event) and
     * babySex = 2. One box therefore stays checked, and babySex follows it.
     */
    private void initBoyAndGirl() {
        mCheckBoxBoy.setChecked(false);
        mCheckBoxGirl.setChecked(false);
        mCheckBoxBoy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCheckBoxGirl.setChecked(!isChecked);
            checkNextButton();
            if (isChecked) {
                BabyInfoUpdateNew.info.ext_info.babySex = 1;
            }
        });

        mCheckBoxGirl.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCheckBoxBoy.setChecked(!isChecked);
            checkNextButton();
            if (isChecked) {
                BabyInfoUpdateNew.info.ext_info.babySex = 2;
            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    /**
     * Opens the system image picker; request code 1 is the code onActivityResult matches.
     */
    private void clickAvatar() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a returned Uri is enough. The preview is loaded from the
        // Uri right away, before the upload runs.
        if (requestCode == 1 && data != null && data.getData() != null) {
            Glide.with(this).load(data.getData()).into(mImageViewAvatar);
            uploadAvatar(data.getData());
        }
    }

    /**
     * Resolves the Uri to a file path, then compresses and uploads it on ThreadPool, off the main
     * thread. An empty path returns before any loading view is shown. If compression returns null,
     * the loading view is hidden and the draft keeps its previous avatar. The uploaded path is
     * written into both avatar fields from the worker thread; only hideLoading is posted back with
     * runOnUiThread.
     */
    private void uploadAvatar(Uri dataUri) {
        String filePath = FileUtils.getImageFilePathByUri(this, dataUri);
        if (TextUtils.isEmpty(filePath))
            return;
        showLoading();
        ThreadPool.getInstance().execute(() -> {
            String compFilePath = ImageCompress.get().compress(filePath);
            if (compFilePath == null) {
                runOnUiThread(this::hideLoading);
                return;
            }
            String path = AliyunFileManager.get().uploadFile(compFilePath, true);
            BabyInfoUpdateNew.info.ext_info.babyAvatar = path;
            BabyInfoUpdateNew.info.student_info.id_photo = path;
            runOnUiThread(this::hideLoading);
        });
    }

    RegisterInputHelper mHelper;
    /**
     * City and area ids saved by the last area pick, -1 until one is made; clickSchool passes them
     * to the helper.
     */
    private int cId = -1;
    private int aId = -1;

    /**
     * Fetches the nation list only while mNationResponse is null. A failed request leaves it null,
     * so the next click tries again; once the list is loaded, later clicks reuse it without a
     * request. Only ApiException failures show a toast.
     */
    private void clickNation() {
        if (mNationResponse == null) {
            showLoading();
            Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                    .getNation()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(
                            response -> {
                                hideLoading();
                                mNationResponse = response.data;
                                showNation();
                            }, throwable -> {
                                hideLoading();
                                if (throwable instanceof ApiException) {
                                    ToastUtil.apiException((ApiException) throwable);
                                }
                            }
                    );
            mDisposable.add(disposable);
        } else {
            showNation();
        }
    }

    private void showNation() {
        // A null or empty list shows no dialog, so the field stays unfilled.
        if (mNationResponse != null && mNationResponse.size() > 0) {
            List<String> list = new ArrayList<>();
            for (GetNationResponse.Nation nation : mNationResponse) {
                list.add(nation.nationName);
            }
            SelectDialog dialog = new SelectDialog("民族", list, idx -> {
                // list holds the nationName values in the order of mNationResponse, and the picked
                // index is bounds-checked against it before use.
                if (idx >= 0 && idx < list.size()) {
                    String name = list.get(idx);
                    BabyInfoUpdateNew.info.ext_info.babyNation = name;
                    mTextViewNation.setText(name);
                    mTextViewNation.setTextColor(Color.parseColor(chosenColor));
                    checkNextButton();
                }
            });
            dialog.showDialog(dialog, getSupportFragmentManager());
        }
    }

    private void clickCity() {
        // items[0] is the city and items[1] the area; the province is always the fixed 内蒙古自治区
        // string, which is put before the shown text and written to the draft.
        mHelper.onClickArea(new CallBack2<ProvinceResponseNew.Item>() {
            @Override
            public void onSuc(ProvinceResponseNew.Item... items) {
                String cityName = items[0].name;
                cId = items[0].id;
                String areaName = items[1].name;
                aId = items[1].id;
                mTextViewCity.setText("内蒙古自治区" + cityName + areaName);
                mTextViewCity.setTextColor(Color.parseColor(chosenColor));
                // Picking an area resets the school field to a placeholder containing 请选择, so Next
                // stays disabled until a school is picked again for the new area.
                mTextViewSchool.setTextColor(Color.parseColor(placeholderColor));
                mTextViewSchool.setText("请选择学校");
                checkNextButton();
                BabyInfoUpdateNew.info.ext_info.province = "内蒙古自治区";
                BabyInfoUpdateNew.info.ext_info.city = cityName;
                BabyInfoUpdateNew.info.ext_info.region = areaName;
            }

            // The empty onFail leaves the field, the ids and the draft unchanged; the same holds
            // for the school and class pickers below.
            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void clickSchool() {
        // Hands the helper the ids from the last area pick, or -1 if none was made; the third
        // argument is passed as false.
        mHelper.onClickSchool(cId,aId,false, new CallBack2<ProvinceResponseNew.Item>() {
            @Override
            public void onSuc(ProvinceResponseNew.Item... items) {
                mTextViewSchool.setText(items[0].name);
                mTextViewSchool.setTextColor(Color.parseColor(chosenColor));
                checkNextButton();
                // The draft gets both the school's name and its id.
                BabyInfoUpdateNew.info.ext_info.babySchool = items[0].name;
                BabyInfoUpdateNew.info.student_info.school_id = items[0].id;
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void clickClass() {
        mHelper.onClickClass(new CallBack2<ProvinceResponseNew.Item>() {
            @Override
            public void onSuc(ProvinceResponseNew.Item... items) {
                // items holds three levels: items[0] grade, items[1] clss, items[2] classNumber.
                // With names G, C and N, the field shows "GCN", ext_info.babyGrade gets C,
                // babyClass gets N and student_info.grade_class gets "G,C,N".
                String clss = items[1].name;
                String classNumber = items[2].name;
                String grade = items[0].name;
                String text = grade + clss + classNumber;
                mTextViewClass.setText(text);
                mTextViewClass.setTextColor(Color.parseColor(chosenColor));
                checkNextButton();
                BabyInfoUpdateNew.info.ext_info.babyGrade = clss;
                BabyInfoUpdateNew.info.ext_info.babyClass = classNumber;
                BabyInfoUpdateNew.info.student_info.grade_class = ( grade + ","+ clss + "," + classNumber);
            }

            @Override
            public void onFail(Throwable e) {

            }
        });

    }


    /**
     * Called after every change to a required field, so it can both enable and disable Next.
     */
    private void checkNextButton() {
        mTextViewNext.setEnabled(checkFillOperationFinished());
    }

    /**
     * Required: one sex box checked, a non-empty name, and nation, area, school and class texts
     * that no longer contain 请选择. A field counts as filled by its shown text alone, so a picked
     * value that contains 请选择 would keep Next disabled. The avatar is not required.
     */
    private boolean checkFillOperationFinished() {
        if (!mCheckBoxGirl.isChecked() && !mCheckBoxBoy.isChecked()) { //检查性别
            return false;
        }

        if (TextUtils.isEmpty(mEditTextName.getText().toString())) {//名字
            return false;
        }
        if (mTextViewNation.getText().toString().contains("请选择")){//民族
            return false;
        }
        if (mTextViewCity.getText().toString().contains("请选择")){//常驻地区
            return false;
        }
        if (mTextViewSchool.getText().toString().contains("请选择")){//学校
            return false;
        }
        if (mTextViewClass.getText().toString().contains("请选择")){//年级
            return false;
        }
        return true;
    }

    /**
     * Raw-typed launcher, assigned in onCreate and launched with a null input by Next.
     */
    ActivityResultLauncher nextStepLauncher;

}
