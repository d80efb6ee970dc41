package io.agora.mediaplayer.data;

/**
 * One stream of the opened source, as its header describes it: the native player fills the video
 * fields of a video stream and the audio fields of an audio stream, and leaves the others 0.
 */
public class MediaStreamInfo {
    public static final int STREAM_TYPE_VIDEO = 1;
    public static final int STREAM_TYPE_AUDIO = 2;

    public final int streamIndex;
    public final int mediaStreamType;
    public final String codecName;
    public final int videoFrameRate;
    public final int videoWidth;
    public final int videoHeight;
    public final int audioSampleRate;
    public final int audioChannels;
    public final int audioBitsPerSample;
    public final long duration;

    public MediaStreamInfo(int streamIndex, int mediaStreamType, String codecName, int videoFrameRate, int videoWidth, int videoHeight,
                           int audioSampleRate, int audioChannels, int audioBitsPerSample, long duration) {
        this.streamIndex = streamIndex;
        this.mediaStreamType = mediaStreamType;
        this.codecName = codecName;
        this.videoFrameRate = videoFrameRate;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.audioBitsPerSample = audioBitsPerSample;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "stream " + streamIndex + " type " + mediaStreamType + " " + codecName + " fps " + videoFrameRate + " " + videoWidth + "x" + videoHeight
                + " rate " + audioSampleRate + " channels " + audioChannels + " bits " + audioBitsPerSample + " duration " + duration;
    }
}
