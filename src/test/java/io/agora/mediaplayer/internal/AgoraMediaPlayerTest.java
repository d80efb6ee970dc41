/*
 * Robolectric tests that drive a real AgoraMediaPlayer against media files generated in a
 * temporary folder: a WAV whose samples count upward, and a four-frame Y4M video. One observer
 * records every callback as a short string in a list that can be written and read from different
 * threads. Events reach the looper of the thread that constructed the player, so await repeatedly
 * idles the main looper until a condition holds or ten seconds pass. Several tests send the native
 * log to player.log and assert on its lines, so their setLogFile call must come before the calls
 * being checked.
 */
package io.agora.mediaplayer.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.MediaStreamInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class AgoraMediaPlayerTest {
    /**
     * This is how the observer records PLAYER_STATE_PLAYBACK_COMPLETED paired with
     * PLAYER_ERROR_NONE.
     */
    private static final String COMPLETED = "PLAYBACK_COMPLETED NONE";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private AgoraMediaPlayer player;
    /**
     * Copy-on-write lists let the test iterate and filter while callbacks append, including frame
     * callbacks that run on the native playback thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();
    /**
     * Holds the thread of the latest state callback; the looper-binding test compares it with its
     * HandlerThread.
     */
    private volatile Thread eventThread;
    private final MediaPlayerObserver observer = new MediaPlayerObserver() {
        public void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {
            eventThread = Thread.currentThread();
            // substring(13) strips the shared PLAYER_STATE_ and PLAYER_ERROR_ prefixes, so
            // PLAYER_STATE_FAILED with PLAYER_ERROR_URL_NOT_FOUND becomes "FAILED URL_NOT_FOUND".
            events.add(state.name().substring(13) + " " + error.name().substring(13));
        }

        public void onPositionChanged(long position) {
            events.add("position " + position);
        }

        public void onPlayerEvent(Constants.MediaPlayerEvent event) {
            events.add(event.name().substring(13));
        }

        public void onMetaData(Constants.MediaPlayerMetadataType type, byte[] data) {
            events.add(type + " " + new String(data));
        }

        public void onPlayBufferUpdated(long playCachedBuffer) {
            events.add("buffer " + playCachedBuffer);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new AgoraMediaPlayer(activity);
        player.registerPlayerObserver(observer);
    }

    @After
    public void tearDown() {
        // Every test must leave a live player here; the destroy test builds a fresh one for this
        // reason.
        player.destroy();
    }

    /** 16-bit mono PCM at 8 kHz whose sample i is i. */
    private String wav(int millis) throws Exception {
        // At 8 kHz there are 8 samples per millisecond. For example, 20 ms gives 160 samples, 320
        // data bytes and a 364-byte file.
        int samples = millis * 8;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical 44-byte header: RIFF size is 36 plus the data size, a 16-byte fmt chunk, PCM
        // format 1, one channel, 8000 Hz, 16000 bytes per second, 2-byte blocks, 16 bits, then the
        // data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // The longest file used is 300 ms, or 2400 samples, so the short never wraps. The
            // audio frame test relies on sample 80 holding 80.
            b.putShort((short) i);
        }
        return write("a.wav", b.array());
    }

    /** Four 4x2 frames at 25 fps; frame i is filled with byte i and the second carries X=hello. */
    private String y4m() throws Exception {
        // A 4x2 4:2:0 frame is 8 luma bytes plus two 2x1 chroma planes, 12 bytes in all. At 25 fps
        // each frame lasts 40 ms, so four frames make the 160 ms the duration tests expect.
        StringBuilder s = new StringBuilder("YUV4MPEG2 W4 H2 F25:1 C420jpeg\n");
        for (int i = 0; i < 4; i++) {
            // ISO-8859-1 maps every byte value to one char and back unchanged, so the binary frame
            // bytes survive the StringBuilder. The Xhello parameter on frame 1 is what the event
            // test expects back as SEI metadata "hello".
            s.append(i == 1 ? "FRAME Xhello\n" : "FRAME\n").append(new String(frame(i), "ISO-8859-1"));
        }
        return write("v.y4m", s.toString().getBytes("ISO-8859-1"));
    }

    private static byte[] frame(int i) {
        byte[] bytes = new byte[12];
        Arrays.fill(bytes, (byte) i);
        return bytes;
    }

    private String write(String name, byte[] bytes) throws Exception {
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each idle, so it is re-checked right after the previous
        // pass ran queued callbacks. On timeout the failure message includes every recorded event.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out; events " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String log() throws Exception {
        // Only valid after setLogFile has pointed the native log at this path.
        return new String(Files.readAllBytes(new File(folder.getRoot(), "player.log").toPath()));
    }

    @Test
    public void createsPlayerAndBindsEventsToTheConstructingThreadsLooper() throws Exception {
        // A non-zero id shows construction created the native player.
        assertNotEquals(0, player.mNativeMediaPlayerId);
        AgoraMediaPlayer.loadLibraries();
        HandlerThread thread = new HandlerThread("events");
        thread.start();
        AgoraMediaPlayer[] other = new AgoraMediaPlayer[1];
        // Building the second player on the HandlerThread binds its events to that thread's looper
        // instead of the main one.
        new Handler(thread.getLooper()).post(() -> other[0] = new AgoraMediaPlayer(activity));
        await(() -> other[0] != null);
        other[0].registerPlayerObserver(observer);
        other[0].open(wav(20), 0);
        // A successful open of the 20 ms WAV yields three events: OPENING, OPEN_COMPLETED and
        // buffer 20.
        await(() -> events.size() == 3);
        assertEquals(thread, eventThread);
        other[0].destroy();
        thread.quit();
    }

    @Test
    public void openSetsSpeakerphoneAndReportsOpeningThenCompletedOrFailed() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With Bluetooth unsupported and no wired headset, open turns the speakerphone on. The
        // next two opens show that a wired headset, or a Bluetooth headset in connection state 2
        // (STATE_CONNECTED), keeps it off.
        assertEquals(0, player.open(wav(20), 0));
        assertTrue(audio.isSpeakerphoneOn());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        audio.setWiredHeadsetOn(true);
        player.open(wav(20), 0);
        assertFalse(audio.isSpeakerphoneOn());
        audio.setWiredHeadsetOn(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, 2);
        player.open(wav(20), 0);
        assertFalse(audio.isSpeakerphoneOn());
        assertNotEquals(0, player.open(folder.getRoot() + "/missing.wav", 0));
        assertNotEquals(0, player.open(write("a.txt", "RIFF but no wave".getBytes()), 0));
        // Three good opens give three events each, and the two failures give two each, 13 in
        // total. The sublist starts at the third open, index 6.
        await(() -> events.size() == 13);
        assertEquals(Arrays.asList("OPENING NONE", "OPEN_COMPLETED NONE",
                "buffer 20", "OPENING NONE", "FAILED URL_NOT_FOUND",
                "OPENING NONE", "FAILED FORMAT_NOT_SUPPORTED"),
                events.subList(6, 13));
    }

    @Test
    public void playsPausesSeeksLoopsAndStops() throws Exception {
        player.setLoopCount(1);
        player.open(wav(300), 0);
        assertEquals(0, player.play());
        assertEquals(0, player.pause());
        // 301 ms lies past the 300 ms file, so this seek is rejected, while 250 succeeds and the
        // position reads back at once.
        assertNotEquals(0, player.seek(301));
        assertEquals(0, player.seek(250));
        assertEquals(250, player.getPlayPosition());
        player.play();
        await(() -> events.contains(COMPLETED));
        assertEquals(0, player.stop());
        await(() -> events.contains("STOPPED NONE"));
        assertEquals(Arrays.asList("PLAYING NONE", "PAUSED NONE",
                "SEEK_BEGIN", "SEEK_COMPLETE", "PLAYING NONE"),
                events.stream().filter(e -> !e.startsWith("position")).skip(3).limit(5).collect(Collectors.toList()));
        // Position 200 is earlier than the 250 that playback resumed from, so it is only expected
        // because of the loop count set above.
        assertTrue(events.containsAll(Arrays.asList("position 250", "position 200")));
    }

    @Test
    public void queriesWhatTheOpenedFileHolds() throws Exception {
        // The second argument starts the file 40 ms in, one frame past the beginning.
        player.open(y4m(), 40);
        assertEquals(160, player.getDuration());
        assertEquals(40, player.getPlayPosition());
        // getState returns the state as its ordinal, the same form ToolUtil decodes.
        assertEquals(Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED.ordinal(), player.getState());
        assertEquals(1, player.getStreamCount());
        MediaStreamInfo info = player.getStreamInfo(0);
        assertEquals(MediaStreamInfo.STREAM_TYPE_VIDEO, info.mediaStreamType);
        assertEquals(Arrays.asList(4, 2, 25, 160L), Arrays.asList(info.videoWidth, info.videoHeight, info.videoFrameRate, info.duration));
        // The file holds a single stream, so index 1 yields null.
        assertNull(player.getStreamInfo(1));
    }

    @Test
    public void mutesAndAdjustsVolume() {
        // Both setters return 0 on success, and the getters read the new values back.
        assertEquals(0, player.mute(true));
        assertTrue(player.isMuted());
        assertEquals(0, player.adjustPlayoutVolume(50));
        assertEquals(50, player.getPlayoutVolume());
    }

    @Test
    public void rendersIntoAViewAndRefreshesOnResize() throws Exception {
        player.setLogFile(folder.getRoot() + "/player.log");
        SurfaceView view = new SurfaceView(activity);
        assertEquals(0, player.setView(view));
        // A second setView with the same view must not reach the native side again, so
        // nativeSetview is logged exactly once. Splitting on a token counts its occurrences
        // because more text always follows it in the log.
        assertEquals(0, player.setView(view));
        assertEquals(1, log().split("nativeSetview").length - 1);
        view.layout(0, 0, 10, 10);
        // The resize refresh is delayed: after 199 ms of looper time nothing is logged, and 1 ms
        // more triggers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(log().contains("set_render_last_video_frame"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(log().contains("nativeSetPlayerOption set_render_last_video_frame 1"));
        // Calling the holder callbacks directly simulates a surface size change, which causes a
        // second refresh.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(view.getHolder(), 0, 20, 20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, log().split("set_render_last_video_frame").length - 1);
        assertEquals(0, player.setRenderMode(1));
    }

    @Test
    public void deliversEveryEventKindOnceToEachObserverUntilUnregistered() throws Exception {
        // This observer is already registered by setUp, so this checks that a duplicate
        // registration does not double delivery.
        player.registerPlayerObserver(observer);
        player.open(y4m(), 0);
        player.play();
        await(() -> events.contains(COMPLETED));
        assertEquals(1, events.stream().filter(COMPLETED::equals).count());
        // Frames start at 0, 40, 80 and 120 ms. The SEI payload comes from the Xhello parameter on
        // frame 1.
        assertTrue(events.containsAll(Arrays.asList("buffer 160", "position 0", "position 120", "PLAYER_METADATA_TYPE_SEI hello")));
        // A single unregister must silence the observer even though it was registered twice.
        player.unRegisterPlayerObserver(observer);
        events.clear();
        player.play();
        // 300 ms outlasts the 160 ms file, so every event of the second play would already be
        // queued when the looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), events);
    }

    @Test
    public void videoFramesCarryTheFilesBytesUntilTheLastObserverLeaves() throws Exception {
        VideoFrameObserver video = frame -> {
            // ByteBuffer.get throws BufferUnderflowException when fewer than 12 bytes remain, so
            // this asserts the shared buffer holds a whole frame at each callback.
            player.videoBuffer.get(new byte[12]);
            frames.add(frame.getBytes());
        };
        player.registerVideoFrameObserver(video);
        player.open(y4m(), 0);
        player.play();
        await(() -> events.contains(COMPLETED));
        assertEquals(4, frames.size());
        for (int i = 0; i < 4; i++) {
            // Each copied frame equals the generated one, so frame i is twelve bytes of value i.
            assertArrayEquals(frame(i), frames.get(i));
        }
        player.unRegisterVideoFrameObserver(video);
        player.play();
        // Waiting for the second completion ensures the unregistered observer saw no frame during
        // a whole playback.
        await(() -> events.stream().filter(COMPLETED::equals).count() == 2);
        assertEquals(4, frames.size());
    }

    @Test
    public void audioFramesCarryTheFilesBytesUntilTheLastObserverLeaves() throws Exception {
        AudioFrameObserver audio = frame -> {
            // Each 160-byte chunk is 80 samples, 10 ms at 8 kHz, so the 20 ms file arrives as two
            // chunks.
            player.audioBuffer.get(new byte[160]);
            frames.add(frame.getBytes());
        };
        player.registerAudioFrameObserver(audio);
        player.open(wav(20), 0);
        player.play();
        await(() -> events.contains(COMPLETED));
        assertEquals(2, frames.size());
        ByteBuffer second = ByteBuffer.wrap(frames.get(1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(160, frames.get(1).length);
        // The second chunk begins with sample 80 because sample i holds i.
        assertEquals(80, second.getShort());
        player.unRegisterAudioFrameObserver(audio);
        player.play();
        await(() -> events.stream().filter(COMPLETED::equals).count() == 2);
        assertEquals(2, frames.size());
    }

    @Test
    public void writesTheNativeLogThroughTheMaskedFilter() throws Exception {
        assertEquals(0, player.setLogFile(folder.getRoot() + "/player.log"));
        player.setLogFilter(0xffff);
        // A filter of 0xffff reaches the native side masked down to 0x080f.
        assertTrue(log().contains("I nativeSetLogFilter " + 0x080f + " = 0"));
        player.setLogFilter(0x0100);
        // Under filter 0x0100 this call's info line is not written.
        player.getPlayoutVolume();
        assertFalse(log().contains("nativeGetPlayoutVolume"));
    }

    @Test
    public void playbackSpeedReachesNativeSideAsItsCodeAndSetsThePace() throws Exception {
        player.setLogFile(folder.getRoot() + "/player.log");
        assertEquals(0, player.changePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed.PLAYBACK_SPEED_50_PERCENT));
        // The speed reaches the native side as its percentage code, 50.
        assertTrue(log().contains("nativeChangePlaybackSpeed 50"));
        player.open(wav(200), 0);
        long start = System.nanoTime();
        player.play();
        await(() -> events.contains(COMPLETED));
        // At half speed the 200 ms file takes 400 ms. The assertion allows 10 ms of timing slack.
        assertTrue(System.nanoTime() - start >= 390_000_000L);
    }

    @Test
    public void selectsTracksAndKeepsOptions() throws Exception {
        player.setLogFile(folder.getRoot() + "/player.log");
        player.open(wav(20), 0);
        assertEquals(0, player.selectAudioTrack(0));
        // The WAV has one audio track, so only index 0 is accepted.
        assertNotEquals(0, player.selectAudioTrack(1));
        assertEquals(0, player.setPlayerOption("enable_hw", 1));
        assertEquals(0, player.setPlayerOptionString("format", "wav"));
        assertEquals(0, player.setExternalSubtitle("/sdcard/a.srt"));
        // The log shows the string option and the subtitle path in call order. The subtitle file
        // need not exist for the call to return 0.
        assertTrue(log().contains("nativeSetPlayerOption format wav = 0\nI nativeSetExternalSubtitle /sdcard/a.srt"));
    }

    @Test
    public void reportsItsSdkVersion() {
        assertFalse(player.getPlayerSdkVersion().isEmpty());
    }

    @Test
    public void audioModeSetsTheVolumeStreamOfTheNextOpen() throws Exception {
        AgoraMediaPlayer.setAudioMode(Constants.MediaPlayerAudioMode.MEDIA_PLAYER_VOICE_COMMUNICATION);
        player.open(wav(20), 0);
        // The mode takes effect at open, which sets the activity's volume control stream.
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.getVolumeControlStream());
        AgoraMediaPlayer.setAudioMode(Constants.MediaPlayerAudioMode.MEDIA_PLAYER_DEFAULT);
        player.open(wav(20), 0);
        // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, so the default mode hands
        // control back to the default stream.
        assertEquals(Integer.MIN_VALUE, activity.getVolumeControlStream());
    }

    @Test
    public void destroyDetachesAndDropsQueuedEventsAndReleasesTheNativeSide() throws Exception {
        SurfaceView view = new SurfaceView(activity);
        player.setView(view);
        player.open(wav(20), 0);
        assertEquals(0, player.destroy());
        // Destroy removes the view's surface callbacks and zeroes the native id.
        assertTrue(shadowOf(view).getFakeSurfaceHolder().getCallbacks().isEmpty());
        assertEquals(0, player.mNativeMediaPlayerId);
        // Events queued by the open before destroy must be dropped, so idling delivers nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), events);
        // A fresh player gives tearDown a live instance to destroy.
        player = new AgoraMediaPlayer(activity);
    }
}
