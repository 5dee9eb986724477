package io.agora.mediaplayer;

/**
 * Stand-in for the Agora media player kit's observer: what the player tells about itself.
 */
public interface MediaPlayerObserver {
    void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error);

    void onPositionChanged(long position);

    void onPlayBufferUpdated(long playCachedBuffer);

    void onPlayerEvent(Constants.MediaPlayerEvent event);

    void onMetaData(Constants.MediaPlayerMetadataType type, byte[] data);

    void onPreloadEvent(String src, Constants.MediaPlayerPreloadEvent event);
}
