/*
 * Declares the player operations that AgoraMediaPlayer implements: opening, transport control,
 * volume and mute, queries, view and rendering settings, observer registration and native options.
 * In that implementation most int results are codes returned by native calls.
 */
package io.agora.mediaplayer.internal;

import android.view.View;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.MediaStreamInfo;

public interface IMediaPlayerKit {
    int open(String src, long startPos);

    int play();

    int pause();

    int stop();

    int seek(long pos);

    int mute(boolean muted);

    boolean isMuted();

    int adjustPlayoutVolume(int volume);

    int getPlayoutVolume();

    long getPlayPosition();

    long getDuration();

    int getState();

    int getStreamCount();

    int setView(View videoView);

    int setRenderMode(int mode);

    MediaStreamInfo getStreamInfo(int index);

    /**
     * In AgoraMediaPlayer this clears every observer list and the event queue, so no callbacks
     * follow it.
     */
    int destroy();

    int registerPlayerObserver(MediaPlayerObserver playerObserver);

    int unRegisterPlayerObserver(MediaPlayerObserver playerObserver);

    /**
     * Registering a first frame observer turns on native frame delivery; removing the last one
     * turns it off.
     */
    int registerVideoFrameObserver(VideoFrameObserver observer);

    int registerAudioFrameObserver(AudioFrameObserver observer);

    void unRegisterVideoFrameObserver(VideoFrameObserver observer);

    void unRegisterAudioFrameObserver(AudioFrameObserver observer);

    int setLogFilter(int filter);

    int setLogFile(String filePath);

    int changePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed speed);

    int selectAudioTrack(int index);

    int setPlayerOption(String key, int value);

    int setPlayerOptionString(String key, String value);

    int setExternalSubtitle(String url);

    int setLoopCount(int loopCount);

    String getPlayerSdkVersion();
}
