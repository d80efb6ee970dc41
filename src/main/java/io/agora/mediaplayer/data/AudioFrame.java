package io.agora.mediaplayer.data;

import java.nio.ByteBuffer;

/**
 * One chunk of interleaved PCM samples; bytesPerSample covers all channels of one sample. The
 * buffer is shared with the native player and overwritten by the next chunk; the byte array is
 * this chunk's own copy.
 */
public class AudioFrame {
    private final ByteBuffer buffer;
    private final byte[] bytes;
    private final int sampleRateHz;
    private final int bytesPerSample;
    private final int channelNums;
    private final int samplesPerChannel;
    private final long timestamp;

    public AudioFrame(ByteBuffer buffer, byte[] bytes, int sampleRateHz, int bytesPerSample, int channelNums, int samplesPerChannel, long timestamp) {
        this.buffer = buffer;
        this.bytes = bytes;
        this.sampleRateHz = sampleRateHz;
        this.bytesPerSample = bytesPerSample;
        this.channelNums = channelNums;
        this.samplesPerChannel = samplesPerChannel;
        this.timestamp = timestamp;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getSampleRateHz() {
        return sampleRateHz;
    }

    public int getSamplesPerChannel() {
        return samplesPerChannel;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
