package io.agora.mediaplayer;

/**
 * Stand-in for the Agora media player kit's Constants: the states, errors and events the player
 * reports to its observer.
 */
public class Constants {
    public enum MediaPlayerState {
        PLAYER_STATE_OPENING,
        PLAYER_STATE_OPEN_COMPLETED,
        PLAYER_STATE_PLAYING,
        PLAYER_STATE_PAUSED,
        PLAYER_STATE_PLAYBACK_COMPLETED,
        PLAYER_STATE_STOPPED,
        PLAYER_STATE_FAILED
    }

    public enum MediaPlayerError {
        PLAYER_ERROR_NONE,
        /**
         * The source could not be fetched.
         */
        PLAYER_ERROR_URL_NOT_FOUND
    }

    public enum MediaPlayerEvent {
        PLAYER_EVENT_SEEK_COMPLETE
    }

    /**
     * No metadata is ever reported by this stand-in.
     */
    public enum MediaPlayerMetadataType {
    }

    /**
     * Nothing is ever preloaded by this stand-in.
     */
    public enum MediaPlayerPreloadEvent {
    }
}
