/*
 * Wraps one AliPlayer and passes its events on to a list of callbacks. createPlayer builds the
 * instance and registers every player listener in init. load asks the server for a play URL,
 * startPlay prepares it, and the prepared listener reports the duration and starts playback. The
 * state listener keeps mPlayerState current; with mIsInSeek it filters position ticks and guards
 * pause. Completion releases the player, after which play, stop and seekEnd do nothing.
 */
package com.hq.tutor.player;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.google.gson.JsonObject;
import com.hq.tutor.App;
import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.player.network.PlaySourceService;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    /**
     * Static counter shared by all instances: each init uses the current value as the trace id,
     * then increments it, so the first player gets "1" and the second "2".
     */
    private static int sPlayerIndex = 1;

    /**
     * Private so instances come only from createPlayer, which always runs init before returning.
     */
    private MediaPlayer() {
    }

    private AliPlayer mPlayer;
    /**
     * Last state reported by the state-changed listener, idle until the first report; pause and
     * the position filter read it.
     */
    private int mPlayerState = IPlayer.idle;
    /**
     * Set by seekStart and seekEnd and cleared only by the seek-complete listener; while set,
     * position ticks are dropped.
     */
    private boolean mIsInSeek = false;
    private Disposable mDisposable;
    /**
     * Optional single listener that gets position ticks alongside the callback list; may stay
     * null.
     */
    private OnMediaListener onMediaListener;
    /**
     * Notified in order of registration; duplicates are not filtered, so a callback added twice
     * hears each event twice.
     */
    private List<OnMediaPlayCallback> mMediaPlayCallbackList = new ArrayList<>();

    public static MediaPlayer createPlayer(OnMediaPlayCallback onMediaPlayCallback) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.init(onMediaPlayCallback);
        return mediaPlayer;
    }

    public void setOnMediaListener(OnMediaListener onMediaListener) {
        this.onMediaListener = onMediaListener;
    }

    private void init(OnMediaPlayCallback onMediaPlayCallback) {
        mMediaPlayCallbackList.add(onMediaPlayCallback);
        mPlayer = AliPlayerFactory.createAliPlayer(App.sApp);
        mPlayer.setTraceId("" + sPlayerIndex);
        sPlayerIndex++;
        // Every callback hears onError first, and only then is the player stopped.
        mPlayer.setOnErrorListener(errorInfo -> {//出错监听
            //出错
            Log.d("AliPlayer", "onError:" + errorInfo.getMsg());
            for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                callback.onError();
            }
            mPlayer.stop();
        });
        // Callbacks get the duration before start() is called, so they can size progress displays
        // before ticks arrive.
        mPlayer.setOnPreparedListener(() -> {//准备成功监听
            //准备完成
            Log.d("AliPlayer", "onPrepared");
            for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                callback.onStartPlay(mPlayer.getDuration());
            }
            mPlayer.start();
        });

        // release runs before the callbacks, so mPlayer is already null and the surface detached
        // while onCompletion runs.
        mPlayer.setOnCompletionListener(() -> {//播放完成监听
            //播放完成
            release();
            for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                callback.onCompletion();
            }
            Log.d("AliPlayer", "OnComplete");
        });

        // Only CurrentPosition info is used, and only while not seeking and the last state is
        // started; a tick while paused or between seekEnd and seek completion is dropped.
        mPlayer.setOnInfoListener(infoBean -> {
            if (infoBean.getCode() == InfoCode.CurrentPosition) {
                long position = infoBean.getExtraValue();
                if (!mIsInSeek) {
                    if (mPlayerState == IPlayer.started) {
                        if (onMediaListener != null) {
                            onMediaListener.onPostion(position);
                        }
                        for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                            callback.onPosition(position);
                        }
                    }
                }
            }
        });

        // The state is stored before callbacks run. onPlay fires on each move into started, in
        // addition to the onPlay that play() sends itself.
        mPlayer.setOnStateChangedListener(newState -> {
            Log.d("AliPlayer", "onStateChanged:" + stateToString(newState));
            mPlayerState = newState;
            //播放状态改变
            if (mPlayerState == IPlayer.started) {
                for (OnMediaPlayCallback callback : mMediaPlayCallbackList) {
                    callback.onPlay();
                }
            }
        });

        mPlayer.setOnSeekCompleteListener(() -> {
            mIsInSeek = false;
        });
    }

    public void addOnMediaPlayCallback(OnMediaPlayCallback onMediaPlayCallback) {
        mMediaPlayCallbackList.add(onMediaPlayCallback);
    }

    public IPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * An empty mediaId returns with no request. On success the returned URL goes to startPlay; on
     * failure only an ApiException is shown as a toast, and other errors are ignored.
     */
    public void load(ClassContent classContent) {
        if (TextUtils.isEmpty(classContent.mediaId)){
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mediaId", classContent.mediaId);
        jsonObject.addProperty("contentId", classContent.contentId);
        // Only the most recent request is held here. A new load and release() dispose it, so a
        // response arriving later does not reach startPlay.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = RetrofitServiceManager.getInstance().create(PlaySourceService.class).getPlaySource(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(playSource -> {
                    String url = playSource.playUrl;
                    startPlay(url);
                }, throwable -> {
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
    }

    /**
     * An empty or null URL is ignored. Otherwise the source is set and prepared, and playback
     * starts later from the prepared listener, not here.
     */
    public void startPlay(String playsource) {
        if (!TextUtils.isEmpty(playsource)) {
            Log.d("AliPlayer", "getPlaySource:" + playsource);
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(playsource);
            mPlayer.setDataSource(urlSource);
            mPlayer.prepare();
        }
    }

    /**
     * Callbacks hear onPlay before start(), even when the player has already been released.
     */
    public void play() {
        for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
            onMediaPlayCallback.onPlay();
        }
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Callbacks always hear onPause, but the player is paused only when the last state is started
     * or prepared; in idle or stopped the call is skipped.
     */
    public void pause() {
        for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
            onMediaPlayCallback.onPause();
        }
        if (mPlayerState == IPlayer.started || mPlayerState == IPlayer.prepared) {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Only raises the flag so ticks stop while the user drags; seekEnd performs the actual seek.
     */
    public void seekStart() {
        mIsInSeek = true;
    }

    /**
     * The flag stays set until the seek-complete listener clears it, so no tick reports a position
     * from before the seek.
     */
    public void seekEnd(int pos) {
        mIsInSeek = true;
        if (mPlayer != null) {
            Log.d("AliPlayer", "player seek end:" + pos);
            mPlayer.seekTo(pos, IPlayer.SeekMode.Accurate);
        }
    }

    /**
     * A second call returns early because mPlayer is null. The surface is detached before release,
     * and any pending play-source request is disposed of so it cannot reach startPlay.
     */
    public void release() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setSurface(null);
        mPlayer.release();
        mPlayer = null;
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Used only for log output; any code not listed gives "unknown".
     */
    private String stateToString(int state) {
        switch (state) {
            case IPlayer.idle:
                return "idle";
            case IPlayer.initalized:
                return "initalized";
            case IPlayer.prepared:
                return "prepared";
            case IPlayer.started:
                return "started";
            case IPlayer.paused:
                return "paused";
            case IPlayer.stopped:
                return "stopped";
            case IPlayer.completion:
                return "completion";
            case IPlayer.error:
                return "error";
            default:
                return "unknown";
        }
    }

    public interface OnMediaListener {
        void onPostion(long position);
    }

    public interface OnMediaPlayCallback {
        void onStartPlay(long duration);

        void onCompletion();

        void onPosition(long position);

        void onPlay();

        void onPause();
        void onError();
    }
}
