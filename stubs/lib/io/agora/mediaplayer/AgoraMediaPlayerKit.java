package io.agora.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import standin.media.WavFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Agora media player kit, a plain player for a device this project does not
 * have. Open fetches the head of the source: a WAV file gets its length from the header (data
 * size / byte rate); any other source that can be fetched is taken as a live stream, with length
 * 0, that plays with no end; a source that cannot be fetched fails. While playing, a clock gives
 * the position in ms. Nothing is decoded, shown or heard. Observers are called on the main
 * thread.
 */
public class AgoraMediaPlayerKit {
    /**
     * How often the position is reported while playing, in ms.
     */
    private static final long POSITION_INTERVAL = 500;
    private static final int TIMEOUT = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayerObserver> mObservers = new ArrayList<>();
    /**
     * Null until the first open.
     */
    private Constants.MediaPlayerState mState;
    private boolean mDestroyed;
    /**
     * Counts opens, so the answer of an open that was stopped or destroyed meanwhile is dropped.
     */
    private int mOpenCount;
    private boolean mIsLive;
    private long mDuration;
    /**
     * The position when the clock last started, stopped or jumped.
     */
    private long mBasePosition;
    /**
     * The uptime at which the clock last started.
     */
    private long mStartedAt;
    private View mView;
    private int mRenderMode;

    /**
     * Reports the position while playing, and the end once the clock passes the length of a WAV
     * file. A live stream has no end.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long position = getPosition();
            if (!mIsLive && position >= mDuration) {
                mBasePosition = mDuration;
                notifyPosition(mDuration);
                setState(Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED,
                        Constants.MediaPlayerError.PLAYER_ERROR_NONE);
                return;
            }
            notifyPosition(position);
            mHandler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    public AgoraMediaPlayerKit(Context context) {
    }

    public void registerPlayerObserver(MediaPlayerObserver observer) {
        mObservers.add(observer);
    }

    /**
     * Fetches the head of the source on a worker thread, then reports open completed, or failed
     * when it cannot be fetched. Playing starts from startPos (ms).
     */
    public void open(String src, long startPos) {
        if (mDestroyed) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        final int count = ++mOpenCount;
        mDuration = 0;
        mIsLive = false;
        mBasePosition = Math.max(0, startPos);
        setState(Constants.MediaPlayerState.PLAYER_STATE_OPENING, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        new Thread(() -> {
            long duration;
            try {
                duration = WavFile.duration(src, TIMEOUT);
            } catch (IOException e) {
                duration = -2;
            }
            final long result = duration;
            mHandler.post(() -> onOpenDone(count, result));
        }, "AgoraMediaPlayerKit-open").start();
    }

    /**
     * result is the WAV length in ms, -1 for a source that is not a WAV file (a live stream) and
     * -2 for one that could not be fetched.
     */
    private void onOpenDone(int count, long result) {
        if (mDestroyed || count != mOpenCount) {
            return;
        }
        if (result == -2) {
            setState(Constants.MediaPlayerState.PLAYER_STATE_FAILED,
                    Constants.MediaPlayerError.PLAYER_ERROR_URL_NOT_FOUND);
            return;
        }
        mIsLive = result < 0;
        mDuration = mIsLive ? 0 : result;
        if (!mIsLive) {
            mBasePosition = Math.min(mBasePosition, mDuration);
        }
        setState(Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
    }

    public void play() {
        if (mDestroyed || (mState != Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED
                && mState != Constants.MediaPlayerState.PLAYER_STATE_PAUSED)) {
            return;
        }
        mStartedAt = SystemClock.uptimeMillis();
        setState(Constants.MediaPlayerState.PLAYER_STATE_PLAYING, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        mHandler.postDelayed(mTick, POSITION_INTERVAL);
    }

    public void pause() {
        if (mDestroyed || mState != Constants.MediaPlayerState.PLAYER_STATE_PLAYING) {
            return;
        }
        mBasePosition = getPosition();
        if (!mIsLive) {
            mBasePosition = Math.min(mBasePosition, mDuration);
        }
        mHandler.removeCallbacks(mTick);
        setState(Constants.MediaPlayerState.PLAYER_STATE_PAUSED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
    }

    public void stop() {
        if (mDestroyed || mState == null || mState == Constants.MediaPlayerState.PLAYER_STATE_STOPPED) {
            return;
        }
        mOpenCount++;
        mHandler.removeCallbacks(mTick);
        mBasePosition = 0;
        setState(Constants.MediaPlayerState.PLAYER_STATE_STOPPED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
    }

    /**
     * After this the player does nothing and tells its observers nothing more.
     */
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        mOpenCount++;
        mHandler.removeCallbacksAndMessages(null);
        mObservers.clear();
        mView = null;
    }

    /**
     * The position jumps to the given ms (within the file for a WAV file), then the seek is
     * reported complete.
     */
    public void seek(long position) {
        if (mDestroyed || (mState != Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED
                && mState != Constants.MediaPlayerState.PLAYER_STATE_PLAYING
                && mState != Constants.MediaPlayerState.PLAYER_STATE_PAUSED)) {
            return;
        }
        mBasePosition = mIsLive ? Math.max(0, position) : Math.max(0, Math.min(position, mDuration));
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(() -> {
            for (MediaPlayerObserver observer : new ArrayList<>(mObservers)) {
                observer.onPlayerEvent(Constants.MediaPlayerEvent.PLAYER_EVENT_SEEK_COMPLETE);
            }
        });
    }

    /**
     * The length in ms, known once opened: 0 for a live stream.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Nothing is shown here, so the view is kept and not drawn on.
     */
    public void setView(View view) {
        mView = view;
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    private long getPosition() {
        if (mState == Constants.MediaPlayerState.PLAYER_STATE_PLAYING) {
            return mBasePosition + SystemClock.uptimeMillis() - mStartedAt;
        }
        return mBasePosition;
    }

    private void setState(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {
        mState = state;
        mHandler.post(() -> {
            for (MediaPlayerObserver observer : new ArrayList<>(mObservers)) {
                observer.onPlayerStateChanged(state, error);
            }
        });
    }

    private void notifyPosition(long position) {
        mHandler.post(() -> {
            for (MediaPlayerObserver observer : new ArrayList<>(mObservers)) {
                observer.onPositionChanged(position);
            }
        });
    }
}
