/*
 * Account and security settings screen. One row opens ModifyPasswordActivity and another shows
 * UnregisterDialog. sendUnregisterUserRequest posts the current user's id, with their token, to
 * UserService.unregisterUser. On success it wipes the saved login values and calls
 * AppModel.inVokeLogin. The loading indicator is shown before the request and hidden on both
 * outcomes, and the request's Disposable joins the inherited mDisposable.
 */
package com.hq.tutor.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

public class AccountAndSecurityActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_security);
        ((TextView) findViewById(R.id.textview_bar_title)).setText("账号与安全");

        findViewById(R.id.modify_password).setOnClickListener(view -> {
            Intent intent = new Intent(this, ModifyPasswordActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.unregister_user).setOnClickListener(view -> {
            UnregisterDialog dialog = new UnregisterDialog();
            dialog.showDialog(dialog, getSupportFragmentManager());

        });
        initBackView();
    }

    private void sendUnregisterUserRequest() {
        showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", CurrentUserInfo.get().userId);
        // Only ApiException failures produce a toast. Any other error just hides the loading
        // indicator.
        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .unregisterUser(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    hideLoading();
                    // The stored phone and both password keys are set to null before
                    // AppModel.inVokeLogin runs, so no saved credentials remain for the removed
                    // account.
                    PrefMMKV.get().putString("user_phone", null);
                    PrefMMKV.get().putString("user_input_password", null);
                    PrefMMKV.get().putString("user_password", null);
                    AppModel.inVokeLogin(this);
                }, throwable -> {
                    hideLoading();
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        // Kept in the inherited mDisposable container; the Disposable is not stored anywhere else.
        mDisposable.add(disposable);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
