/*
 * Live-session page with a 16:9 player at the top and a web view below it, plus share and back
 * buttons in a top bar. On create it requests the session's LiveContent by the id from the intent;
 * updateLive then sets the cover and the player view's mode from liveStatus. The player itself is
 * created only when LivePlayView calls clickPlay, and its callbacks move mPlayState, which
 * clickPlay reads to choose between resuming and building a new player. Rotating the device
 * switches the player between the 16:9 layout with top bar and a full-size layout without it.
 */
package com.hq.tutor.activity.live;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.live.network.LiveContent;
import com.hq.tutor.activity.live.network.LiveContentService;
import com.hq.tutor.activity.webview.DsWebView;
import com.hq.tutor.activity.webview.js.DSBridgeWebGetNameSpaceApi;
import com.hq.tutor.activity.webview.js.DSWebviewJs;
import com.hq.tutor.activity.webview.js.JsActivityResultLauncher;
import com.hq.tutor.activity.webview.js.JsHostActivity;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.model.ShareData;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.util.SystemUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;
import com.hq.tutor.view.ShareDialog;

import io.reactivex.disposables.Disposable;

public class LiveDetailActivity extends BaseActivity implements LivePlayView.Callback, JsHostActivity {
    /**
     * Playback states kept in mPlayState; only the player callbacks and clickPlay change it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_ERROR = 5;
    private String mLiveId;
    private LivePlayView mVideoPlayView;
    private ViewGroup mTopBar;
    private LiveContent mLiveContent;
    private LivePlayer mLivePlayer;
    /**
     * Set by onStartPlay and used by seekEnd to turn a progress value into a position.
     */
    private long mDuration;
    private DsWebView mWebView;
    ShareDialog mShareDialog;
    private int mPlayState = STATE_IDLE;

    private JsActivityResultLauncher mJsActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLiveId = getIntent().getStringExtra("liveid");

        mTopBar = findViewById(R.id.topbar);
        mVideoPlayView = findViewById(R.id.videoplayview);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
        // The player height is 9/16 of the screen width, with integer division: a 1080-wide screen
        // gives 9720 / 16 = 607.
        int height = UiUtils.getScreenWidth() * 9 / 16;
        params.height = height;
        mVideoPlayView.setActivity(this);
        mVideoPlayView.setCallback(this);
        mVideoPlayView.showWhiteBackground();

        ImageView imageView = findViewById(R.id.imageview_back);
        if (imageView != null) {
            imageView.setOnClickListener(v -> finish());
        }

        mWebView = findViewById(R.id.webView);
        // One bridge object is registered with a null namespace, while DSWebviewJs, given this
        // activity and the web view, is exposed to page script under the namespace hq.
        mWebView.addJavascriptObject(new DSBridgeWebGetNameSpaceApi(), null);
        mWebView.addJavascriptObject(new DSWebviewJs(this, mWebView), "hq");

        String url;
        // The web page loads only when the startup config holds a liveDetail address; the live id
        // is appended to it directly, with no separator added.
        if (!TextUtils.isEmpty(StartupConfigHolder.sInstance.h5Pages.liveDetail)) {
            url = StartupConfigHolder.sInstance.h5Pages.liveDetail + mLiveId;
            mWebView.loadUrl(url);
        }
        View view = findViewById(R.id.imageview_share);
        view.setOnClickListener(v -> onShare());

        loadLive();

        // Created last in onCreate, so getActivityResultLauncher returns null before this line
        // runs.
        mJsActivityResultLauncher = new JsActivityResultLauncher(this);
    }

    /**
     * 当前页面分享按钮的触发
     */
    private void onShare() {
        // Does nothing until loadLive has succeeded and the response carries share data.
        if (mLiveContent == null || mLiveContent.share == null) {
            return;
        }
        ShareData data = new ShareData();
        data.type = ShareData.TYPE_WEBPAGE;
        data.description = mLiveContent.share.desc;
        data.title = mLiveContent.share.title;
        data.thumb = mLiveContent.share.cover;
        data.url = mLiveContent.share.url;
        // The dialog is built once and reused; only its data is replaced on later taps, and its
        // listener ignores both events.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(new ShareDialog.OnShareListener() {
                @Override
                public void onShareClick(int shareType) {
                }

                @Override
                public void onShareComplete(int type, int res) {

                }
            });
        }
        mShareDialog.onSetData(data);
        mShareDialog.showDialog(mShareDialog, getSupportFragmentManager());
    }

    private void loadLive() {
        JsonObject body = new JsonObject();
        body.addProperty("id", mLiveId);
        Disposable disposable = RetrofitServiceManager.getInstance().create(LiveContentService.class)
                .getLiveContent(CurrentUserInfo.get().token, body)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::updateLive, throwable -> {
                    // API errors show a toast; other failures are only printed, leaving
                    // mLiveContent null so clickPlay and onShare return early.
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    } else {
                        throwable.printStackTrace();
                    }
                });
        mDisposable.add(disposable);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the activity's current resources rather than from newConfig.
        Configuration configuration = this.getResources().getConfiguration();
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // The layout params object is changed in place, back to full width and 9/16 of the
            // screen width in height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
            params.height = UiUtils.getScreenWidth() * 9 / 16;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mTopBar.setVisibility(View.VISIBLE);
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // Devices reported by SystemUtil.isStrangePhone keep their system bars in landscape;
            // the player still grows to fill the window and the top bar is hidden.
            if (!SystemUtil.isStrangePhone()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mTopBar.setVisibility(View.GONE);
        }
    }

    private void updateLive(LiveContent liveContent) {
        mLiveContent = liveContent;
        mVideoPlayView.setCover(liveContent.cover);
        // liveStatus 0 enters live mode with the first flag set; any other status enters it with
        // the first flag cleared and the second flag telling whether the matching address is
        // empty. Status 1 uses playUrl, 2 uses videoUrl, and any other value leaves the address
        // null, so the second flag is true.
        if (mLiveContent.liveStatus == 0) {
            mVideoPlayView.enterLiveMode(true, false);
        } else {
            String url = null;
            if (mLiveContent.liveStatus == 1) {
                url = mLiveContent.playUrl;
            } else if (mLiveContent.liveStatus == 2) {
                url = mLiveContent.videoUrl;
            }
            mVideoPlayView.enterLiveMode(false, TextUtils.isEmpty(url));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLivePlayer != null) {
            mLivePlayer.release();
        }
    }

    /**
     * Builds a fresh player whose callbacks record the duration and move mPlayState, then hands it
     * to the player view; callers must release any previous player first.
     */
    private void createPlayer() {
        mLivePlayer = LivePlayer.createPlayer(new LivePlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                mDuration = duration;
            }

            @Override
            public void onPlay() {
                mPlayState = STATE_PLAYING;
            }

            @Override
            public void onPause() {
                mPlayState = STATE_PAUSED;
            }

            @Override
            public void onPosition(long pos) {

            }

            @Override
            public void onCompletion() {
                mPlayState = STATE_COMPLETE;
            }

            @Override
            public void onError() {
                mPlayState = STATE_ERROR;
            }
        }, this);
        mVideoPlayView.setPlayer(mLivePlayer);
    }

    @Override
    public void clickPlay() {
        if (mLiveContent == null) {
            return;
        }
        String playurl = null;
        boolean living = false;
        // Same address choice as updateLive; only status 1 passes living as true to startPlay.
        if (mLiveContent.liveStatus == 1) {
            playurl = mLiveContent.playUrl;
            living = true;
        } else if (mLiveContent.liveStatus == 2) {
            playurl = mLiveContent.videoUrl;
        }
        if (TextUtils.isEmpty(playurl)) {
            return;
        }
        // OPENING, PLAYING and PAUSED reuse the current player, which exists in these states
        // because they are only reached after createPlayer. IDLE, ERROR and COMPLETE stop and
        // release any old player and start over on the address.
        if (mPlayState != STATE_IDLE
                && mPlayState != STATE_ERROR
                && mPlayState != STATE_COMPLETE) {
            // only need to play
            mLivePlayer.play();
        } else {
            if (mLivePlayer != null) {
                mLivePlayer.stop();
                mLivePlayer.release();
            }
            createPlayer();
            mLivePlayer.startPlay(playurl, living);
            // Marked OPENING right after startPlay so a second tap before onPlay arrives resumes
            // this player instead of creating another.
            mPlayState = STATE_OPENING;
        }
    }

    @Override
    public void clickPause() {
        mLivePlayer.pause();
    }

    @Override
    public void clickShare() {
    }

    @Override
    public void seekStart() {
        mLivePlayer.seekStart();
    }

    @Override
    public void seekEnd(int prog) {
        // prog is taken as parts per thousand of mDuration; the product is computed as a long
        // before the cast. Example: prog 250 with mDuration 80000 gives 20000.
        int pos = (int) (prog * mDuration / 1000);
        mLivePlayer.seekEnd(pos);
    }

    @Override
    public JsActivityResultLauncher getActivityResultLauncher() {
        return mJsActivityResultLauncher;
    }
}
