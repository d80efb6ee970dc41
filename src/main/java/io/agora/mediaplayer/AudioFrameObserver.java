package io.agora.mediaplayer;

import io.agora.mediaplayer.data.AudioFrame;

/**
 * Called on the native playback thread for each decoded audio frame.
 */
public interface AudioFrameObserver {
    void onFrame(AudioFrame audioFrame);
}
