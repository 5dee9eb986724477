/*
 * Wraps an Agora media player for the live screens. createPlayer builds it and registers one
 * observer that turns player state changes into calls on a list of OnMediaPlayCallback listeners,
 * each posted to the UI thread through HandlerUtil. startPlay opens a source. When opening
 * completes, the observer reports the duration (0 for live) and starts playback itself. Position
 * reports are muted by mIsInSeek from seekStart or seekEnd until the player signals seek
 * completion. release destroys the player and nulls it; after that, play, pause, stop and seek do
 * nothing, and startPlay and setPlayView must not be called.
 */
package com.hq.tutor.activity.live;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.hq.tutor.util.HandlerUtil;

import io.agora.mediaplayer.AgoraMediaPlayerKit;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;

import java.util.ArrayList;
import java.util.List;

public class LivePlayer {
    private AgoraMediaPlayerKit mPlayer;

    /**
     * While true, position reports are dropped, so a slider being dragged is not pulled back by
     * playback progress.
     */
    private boolean mIsInSeek = false;

    /**
     * Written by startPlay; when true, the open-completed report passes 0 instead of the player's
     * duration.
     */
    private boolean mIsLiveVideo = false;


    public interface OnMediaPlayCallback {
        void onStartPlay(long duration);

        void onPlay();

        void onPause();

        void onPosition(long position);

        void onError();

        void onCompletion();
    }

    /**
     * Holds the listener from createPlayer plus any added later. Duplicates are kept, each entry
     * is notified separately, and there is no removal.
     */
    private final List<OnMediaPlayCallback> mMediaPlayCallbackList = new ArrayList<>();

    /**
     * Private so instances come only from createPlayer, which guarantees the player and observer
     * exist before use.
     */
    private LivePlayer() {

    }

    public static LivePlayer createPlayer(OnMediaPlayCallback onMediaPlayCallback, Activity activity) {
        LivePlayer livePlayer = new LivePlayer();
        livePlayer.init(onMediaPlayCallback, activity);
        return livePlayer;
    }

    /**
     * Registers the creation-time listener before the player exists, so it is the first one
     * notified for every event.
     */
    private void init(OnMediaPlayCallback onMediaPlayCallback, Activity activity) {
        mMediaPlayCallbackList.add(onMediaPlayCallback);
        mPlayer = new AgoraMediaPlayerKit(activity);

        mPlayer.registerPlayerObserver(
                new MediaPlayerObserver() {
                    @Override
                    public void onPlayerStateChanged(Constants.MediaPlayerState mediaPlayerState, Constants.MediaPlayerError mediaPlayerError) {
                        Log.d("LivePlayer","onStateChange:" + mediaPlayerState + ";Error:" + mediaPlayerError);

                        if (mediaPlayerState == Constants.MediaPlayerState.PLAYER_STATE_FAILED) {
                            Log.d("LivePlayer","onFailed:" + mediaPlayerError);
                            HandlerUtil.runOnUiThread(() -> {
                                for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
                                    onMediaPlayCallback.onError();
                                }
                            });
                        }

                        if (mediaPlayerState == Constants.MediaPlayerState.PLAYER_STATE_PAUSED) {
                            HandlerUtil.runOnUiThread(() -> {
                                for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
                                    onMediaPlayCallback.onPause();
                                }
                            });
                        }

                        if (mediaPlayerState == Constants.MediaPlayerState.PLAYER_STATE_PLAYING) {
                            HandlerUtil.runOnUiThread(() -> {
                                for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
                                    onMediaPlayCallback.onPlay();
                                }
                            });
                        }

                        // The duration is logged on the observer's thread before the hop. After
                        // notifying the listeners, the posted code calls play itself, so callers
                        // of startPlay never need to start playback.
                        if(mediaPlayerState == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED) {
                            Log.d("LivePlayer","onPrepared:" + mPlayer.getDuration());
                            HandlerUtil.runOnUiThread(() -> {
                                // Released before this ran: there is nothing left to play.
                                if (mPlayer == null) {
                                    return;
                                }
                                for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
                                    if (mIsLiveVideo) {
                                        onMediaPlayCallback.onStartPlay(0);
                                    } else {
                                        onMediaPlayCallback.onStartPlay(mPlayer.getDuration());
                                    }
                                }
                                mPlayer.play();
                            });
                        }

                        if(mediaPlayerState == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED) {
                            Log.d("LivePlayer","OnComplete");
                            HandlerUtil.runOnUiThread(() -> {
                                for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
                                    onMediaPlayCallback.onCompletion();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPositionChanged(long position) {
                        HandlerUtil.runOnUiThread(() -> {
                            if (!mIsInSeek) {
                                for (OnMediaPlayCallback onMediaPlayCallback : mMediaPlayCallbackList) {
                                    onMediaPlayCallback.onPosition(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPlayBufferUpdated(long l) {

                    }

                    @Override
                    public void onPlayerEvent(Constants.MediaPlayerEvent mediaPlayerEvent) {
                        if (mIsInSeek) {
                            if (mediaPlayerEvent == Constants.MediaPlayerEvent.PLAYER_EVENT_SEEK_COMPLETE) {
                                mIsInSeek = false;
                            }
                        }
                    }

                    @Override
                    public void onMetaData(Constants.MediaPlayerMetadataType mediaPlayerMetadataType, byte[] bytes) {
                    }

                    @Override
                    public void onPreloadEvent(String s, Constants.MediaPlayerPreloadEvent mediaPlayerPreloadEvent) {

                    }
                }
        );
    }

    public void addOnMediaPlayCallback(OnMediaPlayCallback onMediaPlayCallback) {
        mMediaPlayCallbackList.add(onMediaPlayCallback);
    }

    public void startPlay(String playsource,boolean isLive) {
        // Null or empty sources return without touching mIsLiveVideo or the player.
        if(TextUtils.isEmpty(playsource)) {
            return;
        }
        Log.d("LivePlayer","startPlay:" + playsource + ",isLive:" + isLive);
        this.mIsLiveVideo = isLive;
        mPlayer.open(playsource,0);
    }



    public void setPlayView(View playView) {
        mPlayer.setView(playView);
        mPlayer.setRenderMode(2);
    }

    public void play() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void seekStart() {
        mIsInSeek = true;
    }

    /**
     * Sets the flag as well, so a seek without a preceding seekStart still mutes position reports
     * until completion. The value goes to the player unchanged.
     */
    public void seekEnd(int position) {
        mIsInSeek = true;
        if (mPlayer != null) {
            Log.d("LivePlayer", "player seek end:" + position);
            mPlayer.seek(position);
        }
    }

    /**
     * A second call returns early because mPlayer is already null; stop runs before destroy.
     */
    public void release() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.destroy();
        mPlayer = null;
    }
}
