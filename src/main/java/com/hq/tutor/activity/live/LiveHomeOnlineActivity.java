/*
 * Full-screen player page for one live session. It hides the system bars at creation unless
 * SystemUtil.isStrangePhone says otherwise, fetches the session's LiveContent by the intent's
 * liveid, and lets the player view drive playback and sharing through the LivePlayView.Callback
 * methods. A player is built on each fresh play, its callbacks update mPlayState, and onDestroy
 * disposes the pending request and releases the player.
 */
package com.hq.tutor.activity.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.live.network.LiveContent;
import com.hq.tutor.activity.live.network.LiveContentService;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.model.ShareData;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.SystemUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.ShareDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 全屏播放直播视频
 * 播放类型：直播、点播
 */
public class LiveHomeOnlineActivity extends AppCompatActivity implements LivePlayView.Callback {
    /**
     * Playback states; unlike LiveDetailActivity there is no opening state, so mPlayState keeps
     * its prior value between startPlay and the first callback.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETE = 3;
    private static final int STATE_ERROR = 4;
    private String mLiveId;
    private LivePlayView mVideoPlayView;
    private LiveContent mLiveContent;
    private LivePlayer mLivePlayer;
    private long mDuration;
    ShareDialog mShareDialog;
    /**
     * This activity keeps its own CompositeDisposable; every request is added to it and it is
     * disposed in onDestroy.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private int mPlayState = STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_home_online);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLiveId = getIntent().getStringExtra("liveid");

        mVideoPlayView = findViewById(R.id.videoplayview);

        mVideoPlayView.setActivity(this);
        mVideoPlayView.setCallback(this);

        // Fullscreen flags and immersive-sticky system UI are applied once here; devices flagged
        // by isStrangePhone keep their system bars.
        boolean strangePhone = SystemUtil.isStrangePhone();
        if (!strangePhone) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        ImageView imageView = findViewById(R.id.imageview_back);
        if (imageView != null) {
            imageView.setOnClickListener(v -> finish());
        }
        loadLive();
    }

    private void loadLive() {
        JsonObject body = new JsonObject();
        body.addProperty("id", mLiveId);
        Disposable disposable = RetrofitServiceManager.getInstance().create(LiveContentService.class)
                .getLiveContent(CurrentUserInfo.get().token, body)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::updateLive, throwable -> {
                    // API errors show a toast; other failures are printed only, and with
                    // mLiveContent still null clickPlay and clickShare return early.
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    } else {
                        throwable.printStackTrace();
                    }
                });
        mDisposable.add(disposable);
    }

    private void updateLive(LiveContent liveContent) {
        mLiveContent = liveContent;
        mVideoPlayView.setCover(liveContent.cover);
        // Status 0 enters home live mode with the first flag set; otherwise the second flag is
        // true when the address for the status is empty, which includes every status other than 1
        // and 2.
        if (mLiveContent.liveStatus == 0) {
            mVideoPlayView.enterHomeLiveMode(true, false);
        } else {
            String url = null;
            if (mLiveContent.liveStatus == 1) {
                url = mLiveContent.playUrl;
            } else if (mLiveContent.liveStatus == 2) {
                url = mLiveContent.videoUrl;
            }
            mVideoPlayView.enterHomeLiveMode(false, TextUtils.isEmpty(url));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels an in-flight request so updateLive is not called on a destroyed
        // activity.
        mDisposable.dispose();
        if (mLivePlayer != null) {
            mLivePlayer.release();
        }
    }

    /**
     * Creates a new player whose callbacks record the duration and move mPlayState, and attaches
     * it to the player view; callers release any earlier player first.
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
        // Status 1 plays playUrl as live, status 2 plays videoUrl as not live, and any other
        // status or an empty address makes the tap do nothing.
        if (mLiveContent.liveStatus == 1) {
            playurl = mLiveContent.playUrl;
            living = true;
        } else if (mLiveContent.liveStatus == 2) {
            playurl = mLiveContent.videoUrl;
        }
        if (TextUtils.isEmpty(playurl)) {
            return;
        }
        // PLAYING and PAUSED resume the existing player; IDLE, ERROR and COMPLETE replace it.
        // Because no state is set after startPlay, a second tap before onPlay still counts as IDLE
        // and builds another player.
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
        }
    }

    @Override
    public void clickPause() {
        mLivePlayer.pause();
    }

    @Override
    public void clickShare() {
        // Sharing is offered from the player view here; it returns silently until content with
        // share data has loaded. The dialog is created once and its data refreshed on every tap.
        if (mLiveContent == null || mLiveContent.share == null) {
            return;
        }
        ShareData data = new ShareData();
        data.type = ShareData.TYPE_WEBPAGE;
        data.description = mLiveContent.share.desc;
        data.title = mLiveContent.share.title;
        data.thumb = mLiveContent.share.cover;
        data.url = mLiveContent.share.url;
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

    @Override
    public void seekStart() {
        mLivePlayer.seekStart();
    }

    @Override
    public void seekEnd(int prog) {
        // prog is treated as thousandths of mDuration, computed as a long: prog 500 with mDuration
        // 60000 gives position 30000.
        int pos = (int) (prog * mDuration / 1000);
        mLivePlayer.seekEnd(pos);
    }
}
