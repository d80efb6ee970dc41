package io.agora.mediaplayer;

import io.agora.mediaplayer.data.VideoFrame;

/**
 * Called on the native playback thread for each decoded video frame.
 */
public interface VideoFrameObserver {
    void onFrame(VideoFrame videoFrame);
}
