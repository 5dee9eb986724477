/*
 * Edits either the user's own name or the baby's name, chosen by the intent extra changeType: 1
 * means the user, and any other value (default 0) means the baby. The field is pre-filled from
 * CurrentUserInfo. On save, an empty or unchanged value is ignored. Otherwise updateUserInfo or
 * updateBabyInfo is called, the response is merged back into CurrentUserInfo,
 * AppStatic.isRefreshInfo is set, and the screen finishes.
 */
package com.hq.tutor.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.model.Baby;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

public class ChangeNameActivity extends BaseActivity {
    private EditText mChangeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        final int changeType = getIntent().getIntExtra("changeType", 0);
        // Stays null when editing the baby's name and no baby exists, which leaves the field
        // empty.
        String name;
        if (changeType == 1) {
            name = CurrentUserInfo.get().name;
        } else {
            Baby baby = CurrentUserInfo.get().baby;
            if (baby != null) {
                name = baby.babyName;
            } else {
                name = null;
            }
        }
        mChangeName = findViewById(R.id.edittext_name);
        if (!TextUtils.isEmpty(name)) {
            mChangeName.setText(name);
        }
        // Effectively-final copy of name, so the click lambda can compare against the value shown
        // when the screen opened.
        final String originalName = name;
        findViewById(R.id.textview_save).setOnClickListener(view -> {
            // The keyboard is hidden first, so it is dismissed even when the save is then ignored.
            UiUtils.hideKeyboard(this, mChangeName.getWindowToken());
            String newName = mChangeName.getText().toString();
            // Empty input or the unchanged original returns without a request, so no loading
            // indicator appears and the screen stays open. For example, opening with "Tom" and
            // pressing save sends nothing. If originalName is null, any non-empty entry counts as
            // a change.
            if (TextUtils.isEmpty(newName)) {
                return;
            }
            if (newName.equals(originalName)) {
                return;
            }
            if (changeType == 1) {
                JsonObject jsonObject = new JsonObject();
                // The body carries only userId and the new userName. The returned user data is
                // then passed to CurrentUserInfo.update.
                jsonObject.addProperty("userId", CurrentUserInfo.get().userId);
                jsonObject.addProperty("userName", newName);
                showLoading();
                Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                        .updateUserInfo(jsonObject)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(userResponse -> {
                            hideLoading();
                            CurrentUserInfo.get().update(userResponse);
                            // Sets the shared AppStatic.isRefreshInfo flag before finish closes
                            // this screen; the flag is not reset here.
                            AppStatic.isRefreshInfo = true;
                            finish();
                        }, throwable -> {
                            hideLoading();
                            // Errors that are not ApiException only hide the loader, and the
                            // screen stays open for another try.
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }
                        });
                mDisposable.add(disposable);
            } else {
                // Checked again at click time because the baby is read anew from CurrentUserInfo.
                // With no baby, nothing is sent.
                if (CurrentUserInfo.get().baby == null) {
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("babyId", CurrentUserInfo.get().baby.babyId);
                jsonObject.addProperty("babyName", newName);
                showLoading();
                Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                        .updateBabyInfo(jsonObject)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(babyResponse -> {
                            hideLoading();
                            // Uses the update overload for the baby response, and follows the same
                            // refresh-flag and finish path as the user branch.
                            CurrentUserInfo.get().update(babyResponse);
                            AppStatic.isRefreshInfo = true;
                            finish();
                        }, throwable -> {
                            hideLoading();
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }
                        });
                mDisposable.add(disposable);
            }
        });
        initBackView();
    }


    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
