package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import standin.media.WavFile;

import java.io.IOException;

/**
 * Part of the stand-in for the Aliyun player SDK: the player itself, for a device this project
 * does not have. Prepare fetches the head of the media and reads its length from the WAV header
 * (data size / byte rate); while playing, a clock gives the position. Nothing is decoded or
 * heard, and it never loops. Every listener is called on the main thread.
 */
class WavAliPlayer implements AliPlayer {
    /**
     * How often the position is reported while playing, in ms.
     */
    private static final long POSITION_INTERVAL = 500;
    private static final int TIMEOUT = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mTraceId;
    private String mUrl;
    private int mState = idle;
    private boolean mReleased;
    /**
     * Counts prepares, so the answer of a prepare that was stopped or released meanwhile is
     * dropped.
     */
    private int mPrepareCount;
    private long mDuration;
    /**
     * The position when the clock last started, stopped or jumped.
     */
    private long mBasePosition;
    /**
     * The uptime at which the clock last started.
     */
    private long mStartedAt;

    private OnErrorListener mOnErrorListener;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnStateChangedListener mOnStateChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    /**
     * Reports the position while playing, and the completion once the clock passes the end.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long position = getPosition();
            if (position >= mDuration) {
                mBasePosition = mDuration;
                notifyPosition(mDuration);
                setState(completion);
                mHandler.post(() -> {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion();
                    }
                });
                return;
            }
            notifyPosition(position);
            mHandler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    @Override
    public void setTraceId(String traceId) {
        mTraceId = traceId;
    }

    @Override
    public void setDataSource(UrlSource source) {
        if (mReleased) {
            return;
        }
        mUrl = source.getUri();
        setState(initalized);
    }

    /**
     * Fetches the header on a worker thread, then reports prepared, or an error when the media
     * cannot be fetched or is not a WAV file.
     */
    @Override
    public void prepare() {
        if (mReleased || mUrl == null) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        final int count = ++mPrepareCount;
        final String url = mUrl;
        new Thread(() -> {
            long duration = -1;
            String failure;
            try {
                duration = WavFile.duration(url, TIMEOUT);
                failure = duration < 0 ? "not a WAV file: " + url : null;
            } catch (IOException e) {
                failure = "cannot fetch " + url + ": " + e;
            }
            final long result = duration;
            final String message = failure;
            mHandler.post(() -> onPrepareDone(count, result, message));
        }, "AliPlayer-prepare-" + mTraceId).start();
    }

    private void onPrepareDone(int count, long duration, String failure) {
        if (mReleased || count != mPrepareCount) {
            return;
        }
        if (failure != null) {
            setState(error);
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setMsg(failure);
            mHandler.post(() -> {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(errorInfo);
                }
            });
            return;
        }
        mDuration = duration;
        mBasePosition = 0;
        setState(prepared);
        mHandler.post(() -> {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        });
    }

    @Override
    public void start() {
        if (mReleased || (mState != prepared && mState != paused)) {
            return;
        }
        mStartedAt = SystemClock.uptimeMillis();
        setState(started);
        mHandler.postDelayed(mTick, POSITION_INTERVAL);
    }

    /**
     * Pauses a started or prepared player; start goes on from the same position.
     */
    @Override
    public void pause() {
        if (mReleased || (mState != started && mState != prepared)) {
            return;
        }
        mBasePosition = Math.min(getPosition(), mDuration);
        mHandler.removeCallbacks(mTick);
        setState(paused);
    }

    @Override
    public void stop() {
        if (mReleased || mState == idle || mState == stopped) {
            return;
        }
        mPrepareCount++;
        mHandler.removeCallbacks(mTick);
        mBasePosition = 0;
        setState(stopped);
    }

    /**
     * After this the player does nothing and calls no listener. Calling it again does nothing.
     */
    @Override
    public void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        mPrepareCount++;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * The position jumps to the given ms (kept within the media), then the seek is reported
     * complete.
     */
    @Override
    public void seekTo(long position, SeekMode mode) {
        if (mReleased || (mState != prepared && mState != started && mState != paused)) {
            return;
        }
        mBasePosition = Math.max(0, Math.min(position, mDuration));
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete();
            }
        });
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void surfaceChanged() {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    private long getPosition() {
        if (mState == started) {
            return mBasePosition + SystemClock.uptimeMillis() - mStartedAt;
        }
        return mBasePosition;
    }

    private void setState(int state) {
        mState = state;
        mHandler.post(() -> {
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onStateChanged(state);
            }
        });
    }

    private void notifyPosition(long position) {
        InfoBean infoBean = new InfoBean();
        infoBean.setCode(InfoCode.CurrentPosition);
        infoBean.setExtraValue(position);
        mHandler.post(() -> {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(infoBean);
            }
        });
    }
}
