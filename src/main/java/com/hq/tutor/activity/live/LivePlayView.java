/*
 * Shows a video surface with overlay controls for a live or home-live stream and wires them to two
 * outside parties. User actions (play, pause, seek, share) go out through a Callback. Playback
 * state comes back through the OnMediaPlayCallback that setPlayer registers on a LivePlayer, which
 * updates mIsPlaying, the duration and position texts and the seek bar. While playing, the control
 * layers auto-hide through a delayed message on HideHandler that taps and play events reschedule.
 * setActivity and setCallback must be called before any click or setCover, since those paths use
 * mActivity and mCallback without null checks.
 */
package com.hq.tutor.activity.live;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.util.TimeStringUtil;
import com.hq.tutor.util.ToastUtil;

import java.lang.ref.WeakReference;

public class LivePlayView extends FrameLayout {

    /**
     * WHAT_HIDE is the only message id HideHandler receives. DELAY_TIME is in milliseconds for
     * sendEmptyMessageDelayed, so controls hide 5 seconds after the last reschedule.
     */
    private static final int WHAT_HIDE = 0;
    private static final int DELAY_TIME = 5000;

    /**
     * LIVE_MODE_NOT_START is the initial value, and while it holds, taps on the view are ignored;
     * HOME_LIVE additionally shows the top bar whenever the controls are shown.
     */
    private static final int LIVE_MODE_LIVE  = 0;
    private static final int LIVE_MODE_HOME_LIVE = 1;
    private static final int LIVE_MODE_NOT_START = -1;

    /**
     * The first text is shown when waitingUI is true; the second only when waitingUI is false but
     * noPlayUrl is true.
     */
    private static final String LIVE_NOT_START = "直播暂未开始，请耐心等待";
    private static final String LIVE_NO_PLAY_URL = "播放文件正在准备中";

    private ImageView mImageViewStartPlay;
    private ImageView mImageViewCover;

    private ImageView mImageViewPlay;
    private ImageView mImageViewFullScreen;

    private ViewGroup mTopBarControl;
    private ViewGroup mLayoutControl;

    private TextView  mTextViewDuration;
    private TextView  mTextViewPosition;


    private Callback mCallback;
    private FragmentActivity mActivity;


    /**
     * Set only by the player callbacks, never by the click handlers; it decides whether the play
     * button sends clickPause or clickPlay.
     */
    private boolean mIsPlaying;
    /**
     * Toggled only by the full-screen button; it is not read back from the activity's actual
     * orientation.
     */
    private boolean mIsLandscape;

    private TextureView mTextureView;

    private SeekBar mSeekBar;

    private LivePlayer mPlayer;

    /**
     * Stays 0 for live streams, because LivePlayer reports 0 when the source is live; a zero value
     * keeps the seek bar disabled and skips slider updates.
     */
    private long mMediaDuration;

    /**
     * Set to true by either enter method when the waiting overlay is shown and never cleared here,
     * so from then on taps on the view do nothing.
     */
    private boolean mWaitingUI;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * this view.
     */
    private HideHandler mHideHandler = new HideHandler(this);

    private int mLiveMode = LIVE_MODE_NOT_START;

    public LivePlayView(Context context) {
        super(context);
        init();
    }

    public LivePlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LivePlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }



    /**
     * Every constructor ends here. The layout is inflated with this view as its parent, and all
     * overlay parts end up GONE, so nothing is visible until an enter method picks a mode.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_livevideoplayview,this,true);

        mImageViewStartPlay = findViewById(R.id.imageview_startplay);
        mImageViewCover = findViewById(R.id.imageview_cover);
        mImageViewPlay = findViewById(R.id.imageview_play);
        mTextViewDuration = findViewById(R.id.textview_video_duration);
        mTextViewPosition = findViewById(R.id.textview_video_position);
        mImageViewFullScreen = findViewById(R.id.imageview_fullscreen);
        mLayoutControl = findViewById(R.id.layout_control);
        mTopBarControl = findViewById(R.id.layout_bar);
        mTextureView = findViewById(R.id.video_textureview);


        // Flips the orientation requested from mActivity, so setActivity must have been called
        // first.
        mImageViewFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("VideoPlayView","click fullscreen");
                if(!mIsLandscape) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLandscape = true;
                    Log.d("VideoPlayView","click fullscreen to landscape");
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLandscape = false;
                    Log.d("VideoPlayView","click fullscreen to protrait");
                }
            }
        });

        // The icon and mIsPlaying change only when the player reports back, so a fast second tap
        // sends the same request again.
        mImageViewPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsPlaying) {
                    mCallback.clickPause();
                } else {
                    mCallback.clickPlay();
                }
            }
        });

        // Hides itself at once rather than waiting for onPlay; onPause, onError and onCompletion
        // make it visible again.
        mImageViewStartPlay.setOnClickListener(v -> {
            if(!mIsPlaying) {
                mCallback.clickPlay();
                mImageViewStartPlay.setVisibility(View.GONE);
            }
        });


        mSeekBar = findViewById(R.id.seekbar);
        // onProgressChanged is left empty, so dragging does not update the position text. Only the
        // touch start and release reach the callback, and the release carries the bar's progress
        // unchanged.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mCallback.seekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCallback.seekEnd(seekBar.getProgress());
            }
        });
        // Stays disabled until onPlay sees a positive duration.
        mSeekBar.setEnabled(false);

        // A tap reveals the controls. The hide timer restarts only while playing, so controls
        // revealed while paused stay until playback resumes.
        setOnClickListener(v -> {
            if(mWaitingUI || mLiveMode == LIVE_MODE_NOT_START) {
                return;
            }
            mLayoutControl.setVisibility(View.VISIBLE);
            if(mLiveMode == LIVE_MODE_HOME_LIVE) {
                mTopBarControl.setVisibility(View.VISIBLE);
            }
            if(mIsPlaying) {
                mHideHandler.removeMessages(WHAT_HIDE);
                mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
            }
        });

        findViewById(R.id.imageview_share).setOnClickListener(v -> mCallback.clickShare());

        // Playback views start hidden; enterLiveMode or enterHomeLiveMode decides which ones
        // appear.
        mImageViewStartPlay.setVisibility(GONE);
        mTextureView.setVisibility(GONE);

        mTopBarControl.setVisibility(GONE);
        mLayoutControl.setVisibility(GONE);
        mImageViewFullScreen.setVisibility(GONE);
    }

    /**
     * Either flag shows the waiting overlay and leaves the playback views hidden. For example,
     * (false, true) shows the no-play-url text. With both flags false, the start button, surface,
     * controls and full-screen button appear.
     */
    public void enterLiveMode(boolean waitingUI,boolean noPlayUrl) {
        mLiveMode = LIVE_MODE_LIVE;
        if(waitingUI || noPlayUrl) {
            mWaitingUI = true;
            findViewById(R.id.waiting_ui).setVisibility(View.VISIBLE);
            if(waitingUI) {
                ((TextView)findViewById(R.id.textview_text)).setText(LIVE_NOT_START);
            } else {
                ((TextView)findViewById(R.id.textview_text)).setText(LIVE_NO_PLAY_URL);
            }
        } else {
            mImageViewStartPlay.setVisibility(View.VISIBLE);
            mTextureView.setVisibility(View.VISIBLE);
            mLayoutControl.setVisibility(View.VISIBLE);
            mImageViewFullScreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike live mode, the top bar is shown before the flags are checked, and the full-screen
     * button is always hidden.
     */
    public void enterHomeLiveMode(boolean waitingUI,boolean noPlayUrl) {
        mLiveMode = LIVE_MODE_HOME_LIVE;
        mTopBarControl.setVisibility(View.VISIBLE);
        mImageViewFullScreen.setVisibility(GONE);

        if(waitingUI || noPlayUrl) {
            mWaitingUI = true;
            findViewById(R.id.waiting_ui).setVisibility(View.VISIBLE);
            if(waitingUI) {
                ((TextView)findViewById(R.id.textview_text)).setText(LIVE_NOT_START);
            } else {
                ((TextView)findViewById(R.id.textview_text)).setText(LIVE_NO_PLAY_URL);
            }
        } else {
            mImageViewStartPlay.setVisibility(View.VISIBLE);
            mTextureView.setVisibility(View.VISIBLE);
            mLayoutControl.setVisibility(View.VISIBLE);
        }

    }



    public interface Callback {
        void clickPlay();
        void clickPause();
        void seekStart();
        void seekEnd(int progress);
        void clickShare();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    public void showWhiteBackground() {
        mImageViewCover.setBackgroundResource(R.drawable.shape_ffffff);
    }

    /**
     * Glide is bound to mActivity, so setActivity must come first.
     */
    public void setCover(String url) {
        Log.d("AliPlayer","VideoPlayView:setCover:" + url);
        Glide.with(mActivity).load(url).into(mImageViewCover);
    }

    /**
     * Makes the texture view the player's render target and adds a listener. LivePlayer keeps
     * listeners in a list with no removal, so each call adds one more.
     */
    public void setPlayer(LivePlayer player) {
        this.mPlayer = player;
        mPlayer.setPlayView(mTextureView);
        mPlayer.addOnMediaPlayCallback(new LivePlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                mIsPlaying = true;
                mMediaDuration = duration;
                String durationString = TimeStringUtil.timeParse(duration);
                mTextViewDuration.setText(durationString);

                mImageViewStartPlay.setVisibility(View.GONE);

                mLayoutControl.setVisibility(View.VISIBLE);
                if(mLiveMode == LIVE_MODE_HOME_LIVE) {
                    mTopBarControl.setVisibility(View.VISIBLE);
                }

                mImageViewPlay.setImageResource(R.drawable.icon_video_album_pause_button);

                mHideHandler.removeMessages(WHAT_HIDE);
                mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);

            }

            @Override
            public void onPlay() {
                mIsPlaying = true;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_pause_button);
                // Live streams report duration 0, so seeking is never enabled for them.
                if(mMediaDuration > 0) {
                    mSeekBar.setEnabled(true);
                }

                mImageViewStartPlay.setVisibility(GONE);
                mHideHandler.removeMessages(WHAT_HIDE);
                mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
            }

            @Override
            public void onPause() {
                mIsPlaying = false;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_play_button);
                mImageViewStartPlay.setVisibility(View.VISIBLE);
                mSeekBar.setEnabled(false);
                mHideHandler.removeMessages(WHAT_HIDE);
                mLayoutControl.setVisibility(View.VISIBLE);
                if(mLiveMode == LIVE_MODE_HOME_LIVE) {
                    mTopBarControl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPosition(long position) {
                String positionString = TimeStringUtil.timeParse(position);
                mTextViewPosition.setText(positionString);
                if(mMediaDuration > 0) {
                    // Maps the position onto a 0–1000 scale: with position 30000 and duration
                    // 120000, 30000 × 1000 / 120000 = 250. The multiplication is done in long
                    // before the int cast.
                    int sliderPosition = (int) (position * 1000 / mMediaDuration);
                    mSeekBar.setProgress(sliderPosition);
                }
            }

            @Override
            public void onError() {
                mIsPlaying = false;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_play_button);
                mSeekBar.setEnabled(false);
                mImageViewStartPlay.setVisibility(View.VISIBLE);
                mHideHandler.removeMessages(WHAT_HIDE);
                mLayoutControl.setVisibility(View.VISIBLE);
                if(mLiveMode == LIVE_MODE_HOME_LIVE) {
                    mTopBarControl.setVisibility(View.VISIBLE);
                }
                ToastUtil.show("播放失败");
            }

            @Override
            public void onCompletion() {
                mIsPlaying = false;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_play_button);
                mSeekBar.setEnabled(false);
                mImageViewStartPlay.setVisibility(View.VISIBLE);
                mHideHandler.removeMessages(WHAT_HIDE);
                mLayoutControl.setVisibility(View.VISIBLE);
                if(mLiveMode == LIVE_MODE_HOME_LIVE) {
                    mTopBarControl.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    /**
     * Holds the view weakly. If the view has been collected, the message is dropped; otherwise
     * both control layers are hidden, whatever the mode.
     */
    private class HideHandler extends Handler {
        private WeakReference<LivePlayView> mVideoPlayViewWeakReference;

        public HideHandler(LivePlayView videoPlayView) {
            mVideoPlayViewWeakReference = new WeakReference<>(videoPlayView);
        }

        @Override
        public void handleMessage(Message msg) {
            LivePlayView videoPlayView = mVideoPlayViewWeakReference.get();
            if (videoPlayView != null) {
                mLayoutControl.setVisibility(View.GONE);
                mTopBarControl.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    }
}
