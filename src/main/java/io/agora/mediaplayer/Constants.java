package io.agora.mediaplayer;

/**
 * Codes shared with the native player. States, events and metadata types cross JNI as their
 * ordinal; errors and speeds as their value.
 */
public class Constants {

    public enum MediaPlayerAudioMode {
        MEDIA_PLAYER_DEFAULT,
        MEDIA_PLAYER_VOICE_COMMUNICATION
    }

    /**
     * The code is the speed in percent of the original pace.
     */
    public enum MediaPlayerPlaybackSpeed {
        PLAYBACK_SPEED_50_PERCENT(50),
        PLAYBACK_SPEED_ORIGINAL(100),
        PLAYBACK_SPEED_200_PERCENT(200);

        private final int value;

        MediaPlayerPlaybackSpeed(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerPlaybackSpeed speed) {
            return speed.value;
        }
    }

    public enum MediaPlayerState {
        PLAYER_STATE_IDLE,
        PLAYER_STATE_OPENING,
        PLAYER_STATE_OPEN_COMPLETED,
        PLAYER_STATE_PLAYING,
        PLAYER_STATE_PAUSED,
        PLAYER_STATE_PLAYBACK_COMPLETED,
        PLAYER_STATE_STOPPED,
        PLAYER_STATE_FAILED
    }

    public enum MediaPlayerError {
        PLAYER_ERROR_NONE(0),
        PLAYER_ERROR_INVALID_ARGUMENTS(-1),
        PLAYER_ERROR_URL_NOT_FOUND(-2),
        PLAYER_ERROR_FORMAT_NOT_SUPPORTED(-3);

        public final int value;

        MediaPlayerError(int value) {
            this.value = value;
        }
    }

    public enum MediaPlayerEvent {
        PLAYER_EVENT_SEEK_BEGIN,
        PLAYER_EVENT_SEEK_COMPLETE
    }

    public enum MediaPlayerMetadataType {
        PLAYER_METADATA_TYPE_SEI
    }
}
