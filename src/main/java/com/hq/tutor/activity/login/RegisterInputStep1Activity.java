/*
 * Collects the user's relationship to the child, either as the first registration step or as a
 * stand-alone identity edit. A "type" extra of 0 runs the registration flow: picking one of four
 * groups writes that identity into both shared static drafts, BabyInfoUpdate and
 * BabyInfoUpdateNew, and Next opens RegisterInputStep2Activity through nextStepLauncher. Any other
 * type sends the identity straight to updateUserInfo and closes the screen. onCreate resets both
 * drafts first, so each visit starts from an empty draft.
 */
package com.hq.tutor.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.BabyInfoUpdate;
import com.hq.tutor.network.user.BabyInfoUpdateNew;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

public class RegisterInputStep1Activity extends BaseActivity {
    private ViewGroup mViewGroupBaba;
    private ImageView mBabaSelect;
    private ViewGroup mViewGroupMama;
    private ImageView mMamaSelect;
    private ViewGroup mViewGroupGrandParents;
    private ImageView mGrandParentSelect;
    private ViewGroup mViewGroupOther;
    private ImageView mOtherSelect;
    private TextView mTextViewNext;

    /**
     * Starts the screen with no "type" extra, so onCreate reads the default 0 and runs the
     * registration flow; edit mode needs a caller that puts a non-zero "type".
     */
    public static void jump(Context context) {
        Intent intent = new Intent(context, RegisterInputStep1Activity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_step1);

        mViewGroupBaba = findViewById(R.id.group_baba);
        mBabaSelect = findViewById(R.id.icon_group_baba_select);

        mViewGroupMama = findViewById(R.id.group_mama);
        mMamaSelect = findViewById(R.id.icon_group_mama_select);

        mViewGroupGrandParents = findViewById(R.id.group_grandparent);
        mGrandParentSelect = findViewById(R.id.icon_group_grandparent_select);

        mViewGroupOther = findViewById(R.id.group_other);
        mOtherSelect = findViewById(R.id.icon_group_other_select);

        mTextViewNext = findViewById(R.id.textview_next);
        // Next stays disabled until updateSelection matches one of the four identities, and
        // nothing in this class disables it again.
        mTextViewNext.setEnabled(false);

        int type = getIntent().getIntExtra("type", 0);

        // Both drafts are reset every time this screen is created, so values left by an earlier,
        // abandoned registration don't carry into this one; userId is written after the reset so
        // the fresh draft still carries the current user.
        BabyInfoUpdate.clear();
        BabyInfoUpdate.sBabyInfoUpdate.userId = CurrentUserInfo.get().userId;
        BabyInfoUpdateNew.clear();

        if (type == 0) {
            ((TextView) findViewById(R.id.textview_bar_title)).setText("填写资料 （1/3）");
        } else {
            // Edit mode preselects the stored identity, which also enables the button, and puts
            // it in the draft, so a confirm without another pick sends it unchanged.
            String identity = CurrentUserInfo.get().identity;
            if (identity != null) {
                BabyInfoUpdate.sBabyInfoUpdate.identity = identity;
                updateSelection(identity);
            }
            ((TextView) findViewById(R.id.textview_bar_title)).setText("修改身份");
            mTextViewNext.setText("确定");
        }


        // type is captured from onCreate, so the button's behaviour is fixed for the life of this
        // instance. nextStepLauncher is assigned further down in onCreate, which works because a
        // click can only arrive after onCreate returns.
        mTextViewNext.setOnClickListener(v -> {
                    if (type == 0) {
                        nextStepLauncher.launch(null);
                    } else {
                        // The edit request carries only userId and the identity held in the
                        // BabyInfoUpdate draft; BabyInfoUpdateNew is not sent from here.
                        JsonObject objectParams = new JsonObject();
                        objectParams.addProperty("userId", CurrentUserInfo.get().userId);
                        objectParams.addProperty("identity", BabyInfoUpdate.sBabyInfoUpdate.identity);
                        showLoading();
                        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                                .updateUserInfo(objectParams)
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(response -> {
                                            // On success the returned data replaces the cached
                                            // CurrentUserInfo, and AppStatic.isRefreshInfo is
                                            // raised before the screen closes.
                                            hideLoading();
                                            CurrentUserInfo.get().update(response);
                                            AppStatic.isRefreshInfo = true;
                                            finish();
                                        }, throwable -> {
                                            // The loading view is hidden on both paths; errors
                                            // other than ApiException show no message and leave
                                            // the screen open for another try.
                                            hideLoading();
                                            if (throwable instanceof ApiException) {
                                                ToastUtil.apiException((ApiException) throwable);
                                            }
                                        }
                                );
                        // The subscription is kept in the base activity's mDisposable container
                        // with the screen's other subscriptions.
                        mDisposable.add(disposable);
                    }
                }
        );
        // Each group's listener writes the same literal into both drafts and then redraws the
        // marks from it, so these literals must match updateSelection's four branches exactly.
        mViewGroupBaba.setOnClickListener(v -> {
                    BabyInfoUpdate.sBabyInfoUpdate.identity = "爸爸";
                    BabyInfoUpdateNew.info.ext_info.identity = "爸爸";
                    updateSelection(BabyInfoUpdate.sBabyInfoUpdate.identity);
                }
        );

        mViewGroupMama.setOnClickListener(v -> {
                    BabyInfoUpdate.sBabyInfoUpdate.identity = "妈妈";
                    BabyInfoUpdateNew.info.ext_info.identity = "妈妈";
                    updateSelection(BabyInfoUpdate.sBabyInfoUpdate.identity);
                }
        );

        mViewGroupGrandParents.setOnClickListener(v -> {
                    BabyInfoUpdate.sBabyInfoUpdate.identity = "祖父母";
                    BabyInfoUpdateNew.info.ext_info.identity = "祖父母";
                    updateSelection(BabyInfoUpdate.sBabyInfoUpdate.identity);
                }
        );

        mViewGroupOther.setOnClickListener(v -> {
                    BabyInfoUpdate.sBabyInfoUpdate.identity = "其他";
                    BabyInfoUpdateNew.info.ext_info.identity = "其他";
                    updateSelection(BabyInfoUpdate.sBabyInfoUpdate.identity);
                }
        );

        findViewById(R.id.imageview_back).setOnClickListener(v -> finish());

        // Registered during onCreate, as the Activity Result API requires before the activity is
        // started; the input is ignored and parseResult passes the raw result code through.
        nextStepLauncher = registerForActivityResult(new ActivityResultContract<String, Integer>() {
            @Override
            public Intent createIntent(Context context, String input) {
                return new Intent(RegisterInputStep1Activity.this, RegisterInputStep2Activity.class);
            }

            @Override
            public Integer parseResult(int resultCode, Intent intent) {
                return resultCode;
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                // Only RESULT_OK, which step 2 returns once the later steps finish, closes this
                // screen too; a back press from step 2 returns here with the choice still marked.
                // result is unboxed for the comparison.
                if (result == RESULT_OK) {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the check mark of exactly one group and enables Next. identity must be non-null; a
     * string that matches none of the four branches changes nothing, so Next keeps its current
     * state.
     */
    private void updateSelection(String identity) {
        if (identity.equals("爸爸")) {
            mBabaSelect.setVisibility(View.VISIBLE);
            mMamaSelect.setVisibility(View.INVISIBLE);
            mGrandParentSelect.setVisibility(View.INVISIBLE);
            mOtherSelect.setVisibility(View.INVISIBLE);
            mTextViewNext.setEnabled(true);
        } else if (identity.equals("妈妈")) {
            mBabaSelect.setVisibility(View.INVISIBLE);
            mMamaSelect.setVisibility(View.VISIBLE);
            mGrandParentSelect.setVisibility(View.INVISIBLE);
            mOtherSelect.setVisibility(View.INVISIBLE);
            mTextViewNext.setEnabled(true);
        } else if (identity.equals("祖父母")) {
            mBabaSelect.setVisibility(View.INVISIBLE);
            mMamaSelect.setVisibility(View.INVISIBLE);
            mGrandParentSelect.setVisibility(View.VISIBLE);
            mOtherSelect.setVisibility(View.INVISIBLE);
            mTextViewNext.setEnabled(true);
        } else if (identity.equals("其他")) {
            mBabaSelect.setVisibility(View.INVISIBLE);
            mMamaSelect.setVisibility(View.INVISIBLE);
            mGrandParentSelect.setVisibility(View.INVISIBLE);
            mOtherSelect.setVisibility(View.VISIBLE);
            mTextViewNext.setEnabled(true);
        }
    }

    /**
     * Raw-typed launcher, assigned in onCreate and launched with a null input by the Next button
     * in registration mode.
     */
    ActivityResultLauncher nextStepLauncher;
}
