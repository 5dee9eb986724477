/*
 * A frame view that plays video on a TextureView and overlays controls: a start button, a
 * play/pause toggle, a seek bar, position and duration text, a cover image and a fullscreen
 * toggle. Control clicks go out through the Callback given to setCallback. The attached
 * MediaPlayer reports playback events back through an OnMediaPlayCallback, which updates the
 * controls and the mIsPlaying flag. The texture surface and the player can arrive in either order,
 * and whichever arrives second connects them. setActivity must come before setCover or a
 * fullscreen click, and setCallback before any control click, because both fields are used without
 * null checks.
 */
package com.hq.tutor.activity.albumdetail;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.floatwindow.AlbumHelper;
import com.hq.tutor.player.MediaPlayer;
import com.hq.tutor.util.TimeStringUtil;

import java.lang.ref.WeakReference;

public class VideoPlayView extends FrameLayout {

    /**
     * Message id for the delayed hide; DELAY_TIME is in milliseconds, so the controls hide after 5
     * seconds.
     */
    private static final int WHAT_HIDE = 0;
    private static final int DELAY_TIME = 5000;

    private TextureView mTextureView;
    private ImageView mImageViewStartPlay;
    private ImageView mImageViewCover;
    private ImageView mImageViewPlay;
    private TextView mTextViewDuration;
    private TextView mTextViewPosition;
    private ViewGroup mLayoutControl;
    private ViewGroup mTopBarControl;

    /**
     * Set only by the player callbacks, never by clicks; it decides whether the play button asks
     * for play or pause.
     */
    private boolean mIsPlaying;
    private Surface mSurface;
    private MediaPlayer mPlayer;
    private SeekBar mSeekBar;

    /**
     * Recorded in onStartPlay and used as the divisor for seek progress; while it is 0, onPosition
     * leaves the seek bar untouched.
     */
    public long mMediaDuration = 0;

    private ImageView mImageViewFullScreen;
    private FragmentActivity mActivity;
    /**
     * Tracks only the orientation this view has requested; it starts false, so the first
     * fullscreen click asks for landscape.
     */
    private boolean mIsLandscape;
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the view.
     */
    private HideHandler mHideHandler = new HideHandler(this);

    private Callback mCallback;

    public VideoPlayView(Context context) {
        super(context);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor runs this; it inflates the layout into this view, caches the children and
     * wires their listeners.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_videoplayview, this, true);
        mImageViewStartPlay = findViewById(R.id.imageview_startplay);
        mImageViewCover = findViewById(R.id.imageview_cover);
        mImageViewPlay = findViewById(R.id.imageview_play);
        mTextViewDuration = findViewById(R.id.textview_video_duration);
        mTextViewPosition = findViewById(R.id.textview_video_position);
        mImageViewFullScreen = findViewById(R.id.imageview_fullscreen);
        mLayoutControl = findViewById(R.id.layout_control);
        mTopBarControl = findViewById(R.id.layout_bar);

        mTextureView = findViewById(R.id.video_textureview);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface is kept in a field so that a later setPlayer call can attach it.
                mSurface = new Surface(surface);
                if (mPlayer != null && mPlayer.getPlayer() != null) {
                    mPlayer.getPlayer().setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (mPlayer != null && mPlayer.getPlayer() != null) {
                    mPlayer.getPlayer().surfaceChanged();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Once the Surface is released, the player's surface is cleared so it no longer
                // renders to the released one.
                mSurface.release();
                mSurface = null;
                if (mPlayer != null && mPlayer.getPlayer() != null) {
                    mPlayer.getPlayer().setSurface(null);
                }
                // The view releases the texture, which nothing here uses any more.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        mImageViewFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("VideoPlayView", "click fullscreen");
                // Each click flips between landscape and portrait and updates the flag to match
                // the request.
                if (!mIsLandscape) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLandscape = true;
                    Log.d("VideoPlayView", "click fullscreen to landscape");
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLandscape = false;
                    Log.d("VideoPlayView", "click fullscreen to protrait");
                }
            }
        });

        mImageViewPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon does not change here; it changes only when the player reports play or
                // pause back.
                if (mIsPlaying) {
                    mCallback.clickPause();
                } else {
                    mCallback.clickPlay();
                }
            }
        });

        // The start overlay only ever asks for play; while playing, a click on it does nothing.
        mImageViewStartPlay.setOnClickListener(v -> {
            if (!mIsPlaying) {
                mCallback.clickPlay();
            }
        });

        mSeekBar = findViewById(R.id.seekbar);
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
                // The progress is on the same scale that onPosition writes, that is position *
                // 1000 / duration.
                mCallback.seekEnd(seekBar.getProgress());
            }
        });
        // Stays disabled until onPlay; pause, error and completion disable it again.
        mSeekBar.setEnabled(false);

        // A tap shows both bars and restarts the timer; removing the pending message first keeps
        // an older hide from cutting the new 5 seconds short.
        setOnClickListener(v -> {
            mLayoutControl.setVisibility(VISIBLE);
            mTopBarControl.setVisibility(VISIBLE);
            mHideHandler.removeMessages(WHAT_HIDE);
            mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
        });
    }

    /**
     * Hides only the start overlay; the control bars and the playing state are left as they are.
     */
    public void onHintPlayIv() {
        mImageViewStartPlay.setVisibility(GONE);
    }

    /**
     * Handles every message the same way, whatever its what value: if the referenced view is still
     * reachable, it hides both control bars.
     */
    private class HideHandler extends Handler {

        private WeakReference<VideoPlayView> mVideoPlayViewWeakReference;

        public HideHandler(VideoPlayView videoPlayView) {
            mVideoPlayViewWeakReference = new WeakReference<>(videoPlayView);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayView videoPlayView = mVideoPlayViewWeakReference.get();
            if (videoPlayView != null) {
                mLayoutControl.setVisibility(GONE);
                mTopBarControl.setVisibility(GONE);
            }
            super.handleMessage(msg);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setCover(String url) {
        Log.d("AliPlayer", "VideoPlayView:setCover:" + url);
        Glide.with(mActivity).load(url).into(mImageViewCover);
    }

    /**
     * Expects a non-null player, and each call adds another play callback to it. If the texture
     * surface already exists, it is attached at once.
     */
    public void setPlayer(MediaPlayer player) {
        mPlayer = player;
        if (mSurface != null && player.getPlayer() != null) {
            mPlayer.getPlayer().setSurface(mSurface);
        }
        mPlayer.addOnMediaPlayCallback(new MediaPlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                mIsPlaying = true;
                mMediaDuration = duration;
                String durationString = TimeStringUtil.timeParse(duration);
                mTextViewDuration.setText(durationString);
                mImageViewStartPlay.setVisibility(GONE);
                mLayoutControl.setVisibility(VISIBLE);
                mTopBarControl.setVisibility(VISIBLE);
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_pause_button);
                mHideHandler.removeMessages(WHAT_HIDE);
                mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
                AlbumHelper.getInstance().onChangePlayerState(mPlayer);
                AlbumHelper.getInstance().setDuration(durationString);
            }

            @Override
            public void onPlay() {
                mIsPlaying = true;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_pause_button);
                mSeekBar.setEnabled(true);
                mImageViewStartPlay.setVisibility(GONE);
                mHideHandler.removeMessages(WHAT_HIDE);
                mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
            }

            @Override
            public void onPause() {
                mIsPlaying = false;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_play_button);
                mImageViewStartPlay.setVisibility(VISIBLE);
                mSeekBar.setEnabled(false);
                mHideHandler.removeMessages(WHAT_HIDE);
                mLayoutControl.setVisibility(VISIBLE);
                mTopBarControl.setVisibility(VISIBLE);
            }

            @Override
            public void onPosition(long position) {
                Log.d("AliPlayer", "videoPlayView:onPosition:" + position);
                String positionString = TimeStringUtil.timeParse(position);
                mTextViewPosition.setText(positionString);
                if (mMediaDuration > 0) {
                    // Multiplying in long before the cast avoids int overflow. For example,
                    // position 30000 and duration 120000 give 30000 * 1000 / 120000 = 250.
                    int progress = (int) (position * 1000 / mMediaDuration);
                    mSeekBar.setProgress(progress);
                }
            }

            @Override
            public void onError () {
                mIsPlaying = false;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_play_button);
                mSeekBar.setEnabled(false);
                mHideHandler.removeMessages(WHAT_HIDE);
                mLayoutControl.setVisibility(VISIBLE);
                mTopBarControl.setVisibility(VISIBLE);
            }

            @Override
            public void onCompletion() {
                mIsPlaying = false;
                mImageViewPlay.setImageResource(R.drawable.icon_video_album_play_button);
                mSeekBar.setEnabled(false);
                mImageViewStartPlay.setVisibility(VISIBLE);
                mHideHandler.removeMessages(WHAT_HIDE);
                mLayoutControl.setVisibility(VISIBLE);
                mTopBarControl.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Does the same as tapping the view: it shows both bars and restarts the 5-second hide timer.
     */
    public void show() {
        mLayoutControl.setVisibility(VISIBLE);
        mTopBarControl.setVisibility(VISIBLE);
        mHideHandler.removeMessages(WHAT_HIDE);
        mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
    }

    /**
     * Implemented by the host; seekEnd receives the seek bar progress at the moment the touch is
     * released.
     */
    public interface Callback {
        void clickPlay();
        void clickPause();
        void seekStart();
        void seekEnd(int progress);
    }
}
