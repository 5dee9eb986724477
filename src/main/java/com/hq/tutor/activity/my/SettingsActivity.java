package com.hq.tutor.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

/**
 * Settings screen: a row to account and security, and the log-out button.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.textview_bar_title)).setText("设置");

        findViewById(R.id.layout_account_and_security).setOnClickListener(v -> {
            startActivity(new Intent(this, AccountAndSecurityActivity.class));
        });
        findViewById(R.id.textview_logout).setOnClickListener(v -> {
            sendLogoutRequest();
        });
        initBackView();
    }

    /**
     * Logs out on the server; on success the stored token is forgotten and the login screen opens.
     * On failure the user stays logged in here.
     */
    private void sendLogoutRequest() {
        showLoading();
        // The app keeps no record of a WeChat login, so is_wechat is always "0".
        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .onLogout("0")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(emptyResponse -> {
                    hideLoading();
                    AppStatic.Authorization = "";
                    PrefMMKV.get().putString("Authorization", null);
                    AppModel.inVokeLogin(this);
                }, throwable -> {
                    hideLoading();
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(disposable);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
