package io.agora.mediaplayer.data;

import java.nio.ByteBuffer;

/**
 * One I420 frame. The buffer is shared with the native player and overwritten by the next frame;
 * the byte array is this frame's own copy.
 */
public class VideoFrame {
    private final int format;
    private final ByteBuffer buffer;
    private final byte[] bytes;
    private final int stride;
    private final int height;
    private final int width;
    private final int rotation;
    private final long timestamp;

    public VideoFrame(int format, ByteBuffer buffer, byte[] bytes, int stride, int height, int width, int rotation, long timestamp) {
        this.format = format;
        this.buffer = buffer;
        this.bytes = bytes;
        this.stride = stride;
        this.height = height;
        this.width = width;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
