/*
 * Drives app startup as a chain of asynchronous steps, each started from the previous one's
 * callback. It loads the startup config, gets the user's agreement, checks for upgrades and
 * refreshes the login token. It then either shows an ad image with a skip button and a five-second
 * timer, or prefetches main page content, before opening MainActivity. mHasJumped, mIsPaused and
 * mNeedJump coordinate these exits, so a timeout that fires while paused is deferred to onResume.
 */
package com.hq.tutor.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.activity.login.model.UserModelHelper;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.mainpage.network.MainPageContentHolder;
import com.hq.tutor.activity.mainpage.network.MainPageService;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.upgrade.UpgradeChecker;
import com.hq.tutor.util.StatusBarUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

public class SplashActivity extends AppCompatActivity {
    private static final String PREF_START_AGREE = "start_agree";

    /**
     * Set in onPause and cleared in onResume; checkoutTimeout reads it to decide whether to jump
     * now or later.
     */
    private boolean mIsPaused;
    private boolean mNeedJump;

    /**
     * True only once an ad image is being shown; until then taps on the image do nothing.
     */
    private boolean mSplashAd;

    private Disposable mDisposableMainPageContent;
    private Handler mHandler;

    /**
     * Set by both the ad tap and jumpToMain so the ad timeout does not start MainActivity a second
     * time.
     */
    private boolean mHasJumped;

    private ImageView mSplashImage;
    private TextView mSkipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        HQLog.log("SplashActivity:onCreate:in");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        UiUtils.getScreenWidth();

        mSplashImage = findViewById(R.id.imageview_ad);
        // Launches directly rather than through jumpToMain so the ad's jumpType and jumpContent
        // extras reach MainActivity.
        mSplashImage.setOnClickListener(v -> {
            if (mSplashAd) {
                mHasJumped = true;
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("jumpType", StartupConfigHolder.sInstance.adConfig.jumpType);
                intent.putExtra("jumpContent", StartupConfigHolder.sInstance.adConfig.jumpContent);
                startActivity(intent);
            }
        });

        mSkipView = findViewById(R.id.textview_skip);
        mSkipView.setOnClickListener(v -> {
            jumpToMain();
        });

        // Bound to the looper of the thread running onCreate, so the delayed timeout runs on the
        // UI thread.
        mHandler = new Handler(Looper.myLooper());

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        AppStatic.Authorization = PrefMMKV.get().getString("Authorization", "");
        // The rest of startup runs only after the config loads; the failure callback does nothing,
        // so the splash screen stays as it is.
        AppModel.getStartUpConfig(new AppModel.ConfigListener() {
            @Override
            public void onSuc() {
                onCheckAgree();
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void onCheckAgree() {
        // The flag is stored once the user accepts, so the dialog appears only until the first
        // acceptance; declining finishes the activity without going further.
        if (!PrefMMKV.get().getBoolean(PREF_START_AGREE, false)) {
            StartAgreeDialog startAgreeDialog = new StartAgreeDialog(new StartAgreeDialog.ClickListener() {
                @Override
                public void onClickOK() {
                    PrefMMKV.get().putBoolean(PREF_START_AGREE, true);
                    AppModel.initUM(SplashActivity.this);
                    checkNeedUpgrade();
                }

                @Override
                public void onClickCancel() {
                    finish();
                }
            });
            startAgreeDialog.showDialog(startAgreeDialog, getSupportFragmentManager());
        } else {
            checkNeedUpgrade();
        }
    }



    private void tryLogin() {
        new UserModelHelper(this).onRereshToken(new CallBack() {
            @Override
            public void onSuc(Object obj) {
                // An ad is shown only when the config has an ad entry with a non-empty image URL;
                // otherwise the main page content is prefetched instead.
                if (StartupConfigHolder.sInstance.adConfig != null && !TextUtils.isEmpty(StartupConfigHolder.sInstance.adConfig.image)) {
                    mSkipView.setVisibility(View.VISIBLE);
                    mSplashAd = true;
                    Glide.with(SplashActivity.this)
                            .load(StartupConfigHolder.sInstance.adConfig.image)
                            .into(mSplashImage);

                    // Gives the ad 5000 ms; the skip view or an ad tap can leave earlier, and
                    // checkoutTimeout then sees mHasJumped and does nothing.
                    mHandler.postDelayed(() -> checkoutTimeout(), 5000);
                } else {
                    getMainPageContent();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failed token refresh hands off to the login flow instead of MainActivity.
                AppModel.inVokeLogin(SplashActivity.this);
            }
        });
    }

    private void checkNeedUpgrade() {
        UpgradeChecker.checkNeedUpgrade(SplashActivity.this, new UpgradeChecker.Callback() {
            @Override
            public void upgradeFinish(boolean hasNewVersion) {
                // Login proceeds whatever the upgrade result, since hasNewVersion is ignored.
                tryLogin();
            }
        });
    }

    private void checkoutTimeout() {
        if (!mHasJumped) {
            if (!mIsPaused) {
                jumpToMain();
            } else {
                mNeedJump = true;
            }
        }
    }

    private void getMainPageContent() {
        mDisposableMainPageContent = RetrofitServiceManager.getInstance()
                .create(MainPageService.class)
                .getMainPageContent(CurrentUserInfo.get().token)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(mainPageContent -> {
                    // Stored in a static holder before jumping; on error the jump happens without
                    // it.
                    MainPageContentHolder.sMainPageContent = mainPageContent;
                    jumpToMain();
                }, throwable -> {
                    jumpToMain();
                });
    }

    private void jumpToMain() {
        mHasJumped = true;
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task, this splash screen included, so no
        // finish call is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        if (mNeedJump) {
            jumpToMain();
            mNeedJump = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDisposableMainPageContent != null) {
            // Disposing stops a late response from opening MainActivity after this activity is
            // gone.
            mDisposableMainPageContent.dispose();
            mDisposableMainPageContent = null;
        }
    }
}
