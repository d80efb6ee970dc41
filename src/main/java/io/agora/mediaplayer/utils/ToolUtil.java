/*
 * Maps the int codes that the native player posts onto the Constants enums. States, events and
 * metadata types are matched by ordinal; errors are matched by their value field.
 */
package io.agora.mediaplayer.utils;

import io.agora.mediaplayer.Constants;

/**
 * Turns the int codes that the native player posts into the enums observers receive; an
 * unknown code gives null.
 */
public class ToolUtil {

    public static Constants.MediaPlayerState getMediaPlayerStateFromInt(int value) {
        return byOrdinal(Constants.MediaPlayerState.values(), value);
    }

    /**
     * Errors are matched by value, not position. For example, -2 gives PLAYER_ERROR_URL_NOT_FOUND,
     * and any code other than 0 to -3 gives null.
     */
    public static Constants.MediaPlayerError getMediaPlayerErrorFromInt(int value) {
        for (Constants.MediaPlayerError error : Constants.MediaPlayerError.values()) {
            if (error.value == value) {
                return error;
            }
        }
        return null;
    }

    public static Constants.MediaPlayerEvent getMediaPlayerEventFromInt(int value) {
        return byOrdinal(Constants.MediaPlayerEvent.values(), value);
    }

    public static Constants.MediaPlayerMetadataType getMediaPlayerMetadataTypeFromInt(int value) {
        return byOrdinal(Constants.MediaPlayerMetadataType.values(), value);
    }

    /**
     * Bounds-checked index into values(). State code 5 gives PLAYER_STATE_PLAYBACK_COMPLETED,
     * while 8 or -1 gives null instead of throwing.
     */
    private static <T> T byOrdinal(T[] values, int value) {
        return value >= 0 && value < values.length ? values[value] : null;
    }
}
