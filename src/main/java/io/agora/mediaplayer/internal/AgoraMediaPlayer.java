/*
 * Wraps a native media player behind IMediaPlayerKit; most control and query methods pass straight
 * to private native methods and return their codes unchanged. The constructor loads the native
 * libraries, gives native setup a weak reference to this object plus two direct buffers, and binds
 * an event handler to a Looper. Player events enter through postEvent, which forwards them to that
 * handler so player observers run on the Looper's thread. Audio and video frames enter through
 * onAudioFrame and onVideoFrame, which copy the shared buffers and call frame observers on the
 * calling thread. destroy tears this down so that late events are dropped.
 */
package io.agora.mediaplayer.internal;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.AudioFrame;
import io.agora.mediaplayer.data.MediaStreamInfo;
import io.agora.mediaplayer.data.VideoFrame;
import io.agora.mediaplayer.utils.ToolUtil;
import io.agora.rtc2.internal.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AgoraMediaPlayer implements IMediaPlayerKit, SurfaceHolder.Callback, View.OnLayoutChangeListener {

    /**
     * Libraries are loaded first because every native call below needs them, and both direct
     * buffers exist before nativeSetupPlayer receives them. Passing a WeakReference means the
     * native side's handle does not keep this object reachable. setLooper(null) binds event
     * delivery to the constructing thread's Looper if it has one.
     */
    public AgoraMediaPlayer(Context context) {
        loadLibraries();
        Logging.i(TAG, "fild id:" + mNativeMediaPlayerId + " " + mNativetestrId+" "+this);
        videoBuffer = ByteBuffer.allocateDirect(VIDEO_DEFAULT_BUFFER_SIZE);
        audioBuffer = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);
        nativeSetupPlayer(new WeakReference<AgoraMediaPlayer>(this), context,videoBuffer,audioBuffer);
        mVideoFrameObservers = new ArrayList<>();
        mAudioFrameObservers = new ArrayList<>();
        mPlayerObservers = new ArrayList<>();
        mContext=context;
        setLooper(null);
    }

    /**
     * Static, so the mode applies to every instance. It sets the static flag that open() reads to
     * choose the volume-key stream, which takes effect at the next open(), and it pushes the same
     * boolean into another class through reflection.
     */
    public static void setAudioMode(Constants.MediaPlayerAudioMode audioMode)
    {
        if(audioMode==Constants.MediaPlayerAudioMode.MEDIA_PLAYER_VOICE_COMMUNICATION)
        {
            reflectVoiceModeInCommunicate(true);
            enableAudioCommunicateMode=true;
        }
        else{
            reflectVoiceModeInCommunicate(false);
            enableAudioCommunicateMode=false;
        }
    }

    /**
     * Walks the chain of base contexts and returns the first Activity found. It returns null when
     * the chain ends at a context that is not a ContextWrapper, for example an application
     * context.
     */
    private static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public int open(String src, long startPos) {
        AudioManager audioManager = null;
        if (mContext != null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            // With a wired or Bluetooth headset the speakerphone is turned off, otherwise on; this
            // is re-decided on every open().
            boolean bluetoothHeadset = false;
            try {
                bluetoothHeadset = BluetoothAdapter.getDefaultAdapter() != null && BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
            } catch (SecurityException e) {
                // Android 12 needs BLUETOOTH_CONNECT to read the state.
            }
            if (audioManager.isWiredHeadsetOn() || bluetoothHeadset) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
            }
        }
        // Without an Activity, the volume-key stream is left unchanged; the speakerphone choice
        // above has already been applied in any case.
        if (mContext != null) {
            Activity activity = getActivityByContext(mContext);
            if (activity != null) {
                if(enableAudioCommunicateMode)
                {
                    activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
                else{
                    // The default stream type returns the volume keys to the system default.
                    activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                }
            }
        }
        Logging.i(TAG, "startPos");
        Logging.i(TAG, "[player_java] open fild id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        // Audio routing and volume-stream changes above happen before the native open, so they
        // remain in place even when nativeOpen returns an error code.
        return nativeOpen(src, startPos);
    }

    @Override
    public int play() {
        Logging.i(TAG, "[player_java] play fild id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        return nativePlay();
    }

    @Override
    public int pause() {
        return nativePause();
    }

    @Override
    public int stop() {
        return nativeStop();
    }

    @Override
    public int seek(long pos) {
        return nativeSeek(pos);
    }

    @Override
    public int mute(boolean mute) {
        return nativeMute(mute);
    }

    @Override
    public boolean isMuted() {
        return nativeIsmuted();
    }

    @Override
    public int adjustPlayoutVolume(int volume) {
        return nativeAdjustPlayoutVolume(volume);
    }

    @Override
    public int getPlayoutVolume() {
        return nativeGetPlayoutVolume();
    }

    @Override
    public long getPlayPosition() {
        return nativeGetPlayPosition();
    }

    @Override
    public long getDuration() {
        return nativeGetDuration();
    }

    @Override
    public int getState() {
        return nativeGetState();
    }

    @Override
    public int getStreamCount() {
        return nativeGetStreamCount();
    }

    @Override
    public int setView(View videoView) {
        Logging.i(TAG, "[player_java] setView id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        // Setting the view that is already set returns 0 without calling native code and without
        // touching the listeners.
        if (renderView != null && renderView == videoView) {
            return 0;
        }
        // Listeners are detached from the old SurfaceView before the field is replaced, so the old
        // view no longer triggers size notifications for this player. Views that are not
        // SurfaceViews never get listeners.
        if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).getHolder().removeCallback(this);
            renderView.removeOnLayoutChangeListener(this);
        }
        renderView = videoView;
        if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).getHolder().addCallback(this);
            renderView.addOnLayoutChangeListener(this);
        }
        // A null view clears renderView and is still passed to native code.
        return nativeSetview(videoView);
    }

    @Override
    public int setRenderMode(int mode) {
        return nativeSetRenderMode(mode);
    }

    @Override
    public MediaStreamInfo getStreamInfo(int index) {
        return nativeGetStreamInfo(index);
    }

    @Override
    public int destroy() {
        // mEventHandler is cleared and nulled under the lock, so postEvent and the delayed render
        // runnable, which check it under the same lock, either run before this or see null and do
        // nothing.
        lock.lock();
        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
        lock.unlock();
        if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).getHolder().removeCallback(this);
            renderView.removeOnLayoutChangeListener(this);
        }
        renderView = null;
        synchronized (mPlayerObservers) {
            mPlayerObservers.clear();
        }
        synchronized (mAudioFrameObservers) {
            mAudioFrameObservers.clear();
        }
        synchronized (mVideoFrameObservers) {
            mVideoFrameObservers.clear();
        }
        // Observer lists are emptied before native teardown, so frame callbacks that arrive during
        // teardown reach no observer.
        nativeDestory();
        if (audioBuffer != null) {
            audioBuffer.clear();
            audioBuffer = null;
        }
        if (videoBuffer != null) {
            videoBuffer.clear();
            videoBuffer = null;
        }
        // handleMessage treats 0 as a destroyed player and drops any message still queued.
        mNativeMediaPlayerId = 0;
        return 0;
    }

    @Override
    public int registerPlayerObserver(MediaPlayerObserver playerObserver) {
        synchronized (mPlayerObservers) {
            // Duplicate registration is ignored through contains(), so each observer is called at
            // most once per event.
            if (!mPlayerObservers.contains(playerObserver)) {
                mPlayerObservers.add(playerObserver);
            }
        }
        return 0;
    }

    @Override
    public int unRegisterPlayerObserver(MediaPlayerObserver playerObserver) {
        synchronized (mPlayerObservers) {
            if (mPlayerObservers.contains(playerObserver)) {
                mPlayerObservers.remove(playerObserver);
            }
        }
        return 0;
    }

    @Override
    public int registerVideoFrameObserver(VideoFrameObserver observer) {
        synchronized (mVideoFrameObservers) {
            if (!mVideoFrameObservers.contains(observer)) {
                mVideoFrameObservers.add(observer);
            }
            // The native video callback is enabled whenever at least one observer is registered;
            // repeated registration calls enable it again.
            if (mVideoFrameObservers.size() > 0) {
                nativeEnableVideoFrameCallback(true);
            }
        }
        return 0;
    }

    @Override
    public int registerAudioFrameObserver(AudioFrameObserver observer) {
        synchronized (mAudioFrameObservers) {
            if (!mAudioFrameObservers.contains(observer)) {
                mAudioFrameObservers.add(observer);
            }
            if (mAudioFrameObservers.size() > 0) {
                nativeEnableAudioFrameCallback(true);
            }
        }
        return 0;
    }

    @Override
    public void unRegisterVideoFrameObserver(VideoFrameObserver observer) {
        synchronized (mVideoFrameObservers) {
            if (mVideoFrameObservers.contains(observer)) {
                mVideoFrameObservers.remove(observer);
            }
            // Disables the native callback once the list is empty, including when the observer was
            // never registered and the list was already empty.
            if (mVideoFrameObservers.size() == 0) {
                nativeEnableVideoFrameCallback(false);
            }
        }
    }

    @Override
    public void unRegisterAudioFrameObserver(AudioFrameObserver observer) {
        synchronized (mAudioFrameObservers) {
            if (mAudioFrameObservers.contains(observer)) {
                mAudioFrameObservers.remove(observer);
            }
            if (mAudioFrameObservers.size() == 0) {
                nativeEnableAudioFrameCallback(false);
            }
        }
    }

    @Override
    public int setLogFilter(int filter) {
        // Only bits 0 to 3 and bit 11 reach native code: 0xFFFF becomes 0x080F, and 0x0010 becomes
        // 0.
        return nativeSetLogFilter(filter & 0x080f);
    }

    @Override
    public int setLogFile(String filePath) {
        return nativeSetLogFile(filePath);
    }

    @Override
    public int changePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed speed) {
        return nativeChangePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed.getValue(speed));
    }

    @Override
    public int selectAudioTrack(int index) {
        return nativeSelectAudioTrack(index);
    }

    @Override
    public int setPlayerOption(String key, int value) {
        return nativeSetPlayerOption(key, value);
    }

    @Override
    public int setPlayerOptionString(String key, String value) {
        return nativeSetPlayerOptionString(key, value);
    }

    @Override
    public int setExternalSubtitle(String url) {
        return nativeSetExternalSubtitle(url);
    }

    @Override
    public int setLoopCount(int loopCount) {
        return nativeSetLoopCount(loopCount);
    }

    @Override
    public String getPlayerSdkVersion() {
        return nativeGetPlayerSdkVersion();
    }

    /**
     * Prefers the calling thread's Looper and otherwise uses the main Looper, so in practice the
     * looper argument only matters when neither exists.
     */
    private int setLooper(Looper looper) {
        if (Looper.myLooper() != null) {
            mEventHandler = new InternalEventHandler(this, Looper.myLooper());
        } else if (Looper.getMainLooper() != null) {
            mEventHandler = new InternalEventHandler(this, Looper.getMainLooper());
        } else if (looper == null) {
            mEventHandler = new InternalEventHandler(this, Looper.getMainLooper());
        } else {
            mEventHandler = null;
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A surface size change requests a redraw at once; layout changes wait 200 ms.
        notifyViewSizeChanged(0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        notifyViewSizeChanged(200);
    }

    /**
     * Posts a runnable that sets the render-last-frame option. The runnable re-checks
     * mEventHandler under the lock, so if destroy ran between posting and running, the option is
     * not set.
     */
    private void notifyViewSizeChanged(int delayTime) {
        lock.lock();
        if (mEventHandler != null) {
            mEventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lock.lock();
                    if (mEventHandler != null) {
                        setPlayerOption("set_render_last_video_frame", 1);
                    }
                    lock.unlock();
                }
            }, delayTime);
        }
        lock.unlock();
    }

    /**
     * Holds the player weakly, so queued messages do not keep a discarded player reachable.
     */
    private static class InternalEventHandler extends Handler {
        private final WeakReference<AgoraMediaPlayer> mWeakPlayer;

        public InternalEventHandler(AgoraMediaPlayer player, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<AgoraMediaPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AgoraMediaPlayer player = mWeakPlayer.get();
            // Drops messages for a collected player or one whose destroy has already zeroed the
            // id.
            if (player == null || player.mNativeMediaPlayerId == 0) {
                Logging.w(TAG, "AgoraMediaPlayer went away with unhandled events");
                return;
            }

            // Observers are copied while the monitor is held and called after it is released, so a
            // callback may register or unregister observers without deadlocking or changing the
            // list mid-loop.
            List<MediaPlayerObserver> observers = new ArrayList<>();
            synchronized (player.mPlayerObservers) {
                observers.addAll(player.mPlayerObservers);
            }
            CallbackMessage message = (CallbackMessage) msg.obj;
            // msg.what carries one of the five codes defined at the end of the class, as set by
            // postEvent; any other value is logged and ignored.
            switch (msg.what) {
                case PLAYER_STATE_CHANGED: {
                    for (MediaPlayerObserver observer : observers) {
                        observer.onPlayerStateChanged(ToolUtil.getMediaPlayerStateFromInt(message.getState()), ToolUtil.getMediaPlayerErrorFromInt(message.getError()));
                    }
                    return;
                }
                case POSITION_CHANGED: {
                    for (MediaPlayerObserver observer : observers) {
                        observer.onPositionChanged(message.getValue());
                    }
                    return;
                }
                case PLAYER_EVENT: {
                    for (MediaPlayerObserver observer : observers) {
                        observer.onPlayerEvent(ToolUtil.getMediaPlayerEventFromInt(message.getValue()));
                    }
                    return;
                }
                case META_DATA: {
                    for (MediaPlayerObserver observer : observers) {
                        observer.onMetaData(ToolUtil.getMediaPlayerMetadataTypeFromInt(message.getValue()), message.getInfo());
                    }
                    return;
                }
                case BUFFER_UPDATE: {
                    for (MediaPlayerObserver observer : observers) {
                        observer.onPlayBufferUpdated(message.getValue());
                    }
                    return;
                }
                default:
                    Logging.e(TAG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    /**
     * Static entry point for player events, which locates the player through the WeakReference
     * carried in the message. It returns quietly when there is no reference or the player has been
     * collected.
     */
    private static void postEvent(CallbackMessage message) {
        Logging.i(TAG, "post_event:" + message.getWhat() + " " + message.getState() + " " + message.getValue() + " " + message.getError());
        if (message.getNativePlayer() == null) {
            return;
        }
        AgoraMediaPlayer player = (AgoraMediaPlayer) ((WeakReference) message.getNativePlayer()).get();

        if (player == null) {
            return;
        }
        // The lock orders this post against destroy nulling the handler; the message object itself
        // travels as msg.obj and its what code becomes msg.what.
        player.lock.lock();
        if (player.mEventHandler != null) {
            Message m = player.mEventHandler.obtainMessage(message.getWhat(), message);
            player.mEventHandler.sendMessage(m);
        }
        player.lock.unlock();
    }

    /**
     * Casts the first argument to a WeakReference and returns if the player is gone. Observers run
     * on the calling thread while the list's monitor is held, so register and unregister calls
     * from other threads wait until the loop finishes.
     */
    private static void onVideoFrame(Object weakPlayer, int format, int stride, int height, int width, int rotation, long timestamp) {
        AgoraMediaPlayer player = (AgoraMediaPlayer) ((WeakReference) weakPlayer).get();
        if (player == null) {
            return;
        }
        // For example, stride 640 and height 480 give 640 * 480 * 3 / 2 = 460800 bytes. bufferSize
        // must not exceed the buffer capacity (VIDEO_DEFAULT_BUFFER_SIZE), or limit() throws
        // IllegalArgumentException.
        int bufferSize = stride * height * 3 / 2;
        byte[] bytes = new byte[bufferSize];
        // rewind(), limit() then get() copy bytes [0, bufferSize) into the array. flip() then sets
        // position back to 0 and limit to bufferSize, so the VideoFrame sees the same bytes from
        // the start.
        player.videoBuffer.rewind();
        player.videoBuffer.limit(bufferSize);
        player.videoBuffer.get(bytes);
        player.videoBuffer.flip();
        // The frame receives both the shared direct buffer, which is the same object on every
        // call, and a fresh byte array copy made for this frame alone.
        VideoFrame videoFrame = new VideoFrame(format, player.videoBuffer, bytes, stride, height, width, rotation, timestamp);
        synchronized (player.mVideoFrameObservers) {
            for (VideoFrameObserver observer : player.mVideoFrameObservers) {
                observer.onFrame(videoFrame);
            }
        }
    }

    private static void onAudioFrame(Object weakPlayer, int samplesPerChannel, int sampleRateHz, int channelNums, int bytesPerSample, long timestamp) {
        AgoraMediaPlayer player = (AgoraMediaPlayer) ((WeakReference) weakPlayer).get();
        if (player == null) {
            return;
        }
        // For example, 480 samples per channel at 2 bytes per sample give 960 bytes; channelNums
        // is not part of the size. The result must fit the 8192-byte capacity for limit() to
        // succeed.
        int bufferSize = samplesPerChannel * bytesPerSample;
        byte[] bytes = new byte[bufferSize];
        // Same rewind, limit, get and flip sequence as the video path; the buffer ends at position 0,
        // limit bufferSize.
        player.audioBuffer.rewind();
        player.audioBuffer.limit(bufferSize);
        player.audioBuffer.get(bytes);
        player.audioBuffer.flip();
        AudioFrame audioFrame = new AudioFrame(player.audioBuffer, bytes, sampleRateHz, bytesPerSample, channelNums, samplesPerChannel, timestamp);
        synchronized (player.mAudioFrameObservers) {
            for (AudioFrameObserver observer : player.mAudioFrameObservers) {
                observer.onFrame(audioFrame);
            }
        }
    }

    /**
     * Synchronized and guarded by a static flag, so the two libraries are loaded at most once per
     * process, the player library before the ffmpeg one.
     */
    public static synchronized void loadLibraries() {
        if (!isLoadNative) {
            isLoadNative = true;
            System.loadLibrary(LIB_NAME);
            System.loadLibrary(LIB_FFMPEG_NAME);
            Logging.i(TAG, "loadLibrary");
        }
    }

    /**
     * Looks the class up by name and writes a static boolean field (setBoolean with a null
     * target). Every failure, including the class not being present, is printed and swallowed, so
     * the caller cannot tell whether the write happened.
     */
    public static  void reflectVoiceModeInCommunicate(boolean enabled) {
        try {
            Class<?> clz = Class.forName("io.agora.base.internal.voiceengine.WebRtcAudioTrack");
            Field field = clz.getDeclaredField("enableAudioCommunicateMode");
            field.setAccessible(true);
            field.setBoolean(null,enabled);
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native void nativeSetupPlayer(Object obj,Object context,ByteBuffer videoBuffer,ByteBuffer audioBuffer);

    private native int nativeOpen(String src, long startPos);

    private native int nativePlay();

    private native int nativePause();

    private native int nativeStop();

    private native int nativeSeek(long pos);

    private native int nativeMute(boolean muted);

    private native boolean nativeIsmuted();

    private native int nativeAdjustPlayoutVolume(int volume);

    private native int nativeGetPlayoutVolume();

    private native int nativeGetPlayPosition();

    private native int nativeGetDuration();

    private native int nativeGetState();

    private native int nativeGetStreamCount();

    private native int nativeSetview(Object view);

    private native int nativeSetRenderMode(int mode);

    private native int nativeDestory();

    private native MediaStreamInfo nativeGetStreamInfo(int index);

    private native int nativeEnableAudioFrameCallback(boolean enabled);

    private native int nativeEnableVideoFrameCallback(boolean enabled);

    private native int nativeConnect(String connectMode, String channelId, String userId);

    private native int nativeDisconnect();

    private native int nativeUnPublishVideo();

    private native int nativePublishVideo();

    private native int nativePublishAudio();

    private native int nativeUnPublishAudio();

    private native int nativeAdjustPublishSignalVolume(int vol);

    private native int nativeChangePlaybackSpeed(int speed);

    private native int nativeSelectAudioTrack(int index);

    private native int nativeSetPlayerOption(String key, int value);

    private native int nativeSetPlayerOptionString(String key, String value);

    private native int nativeSetLogFilter(int filter);

    private native int nativeSetLogFile(String filePath);

    public native int nativeSetExternalSubtitle(String url);

    public native int nativeSetLoopCount(int loopCount);

    public native String nativeGetPlayerSdkVersion();

    public static native int nativeSetupAvJniEnv();

    private long mNativeMediaDataSource;
    private long mNativeAndroidIO;
    /**
     * destroy sets this to 0, and handleMessage uses 0 as its signal to drop events.
     */
    public long mNativeMediaPlayerId;
    public long mNativetestrId;
    private static volatile boolean mIsLibLoaded = false;
    private static String LIB_NAME = "AgoraMediaPlayer";
    private static String LIB_FFMPEG_NAME = "agora-player-ffmpeg";
    private static final String TAG = AgoraMediaPlayer.class.getSimpleName() + "[player]";
    private List<MediaPlayerObserver> mPlayerObservers;
    private List<VideoFrameObserver> mVideoFrameObservers;
    private List<AudioFrameObserver> mAudioFrameObservers;
    private View renderView = null;
    /**
     * Direct buffers shared with native setup; the frame callbacks read each frame from them, and
     * destroy nulls them.
     */
    public ByteBuffer audioBuffer=null;
    public  ByteBuffer videoBuffer=null;
    private Context mContext=null;
    private InternalEventHandler mEventHandler;
    /**
     * Guards mEventHandler across destroy, postEvent and the delayed render runnable.
     */
    private Lock lock = new ReentrantLock();
    private static boolean isLoadNative=false;
    private int mListenerContext;

    /**
     * Message codes used as Message.what between postEvent and handleMessage.
     */
    private static final int PLAYER_STATE_CHANGED = 0;
    private static final int POSITION_CHANGED = 1;
    private static final int PLAYER_EVENT = 2;
    private static final int META_DATA = 3;
    private static final int BUFFER_UPDATE = 4;
    /**
     * Capacities of the direct buffers, which bound the frame sizes the frame callbacks can read.
     */
    private static final int VIDEO_DEFAULT_BUFFER_SIZE = 3499200;
    private static final int AUDIO_DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Static, so it is shared by all instances; setAudioMode writes it and open() reads it.
     */
    private static boolean enableAudioCommunicateMode=false;
}
