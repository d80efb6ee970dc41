/*
 * Plays the media file named by the media system property through AgoraMediaPlayer inside a
 * Robolectric activity, printing each player callback and every decoded video and audio frame with
 * a running count. The player is bound to a SurfaceView, and all observers are registered before
 * open and play. The test then pumps the main looper until a terminal state arrives, because
 * player callbacks are delivered on the looper of the thread that built the player. Afterwards it
 * prints the duration and a description of each stream, then destroys the player.
 */
package io.agora.mediaplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.mediaplayer.Constants.MediaPlayerError;
import io.agora.mediaplayer.Constants.MediaPlayerEvent;
import io.agora.mediaplayer.Constants.MediaPlayerMetadataType;
import io.agora.mediaplayer.Constants.MediaPlayerState;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.internal.AgoraMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, an app screen that plays the file named by -Dmedia=PATH:
 * mvn -q -Pexample test -Dmedia=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFileExampleTest {
    private volatile boolean ended;

    @Test
    public void playsTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView view = new SurfaceView(activity);
        activity.setContentView(view);
        AgoraMediaPlayer player = new AgoraMediaPlayer(activity);
        player.setView(view);
        player.registerPlayerObserver(new MediaPlayerObserver() {
            public void onPlayerStateChanged(MediaPlayerState state, MediaPlayerError error) {
                System.out.println("state " + state + " " + error);
                // Once true it stays true because of the OR. Completed and failed both end the
                // wait loop, so a file that cannot be played still lets the test finish.
                ended |= state == MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED || state == MediaPlayerState.PLAYER_STATE_FAILED;
            }

            public void onPositionChanged(long position) {
                System.out.println("position " + position + " ms");
            }

            public void onPlayerEvent(MediaPlayerEvent event) {
                System.out.println("event " + event);
            }

            public void onMetaData(MediaPlayerMetadataType type, byte[] data) {
                System.out.println("metadata " + type + " " + new String(data));
            }

            public void onPlayBufferUpdated(long playCachedBuffer) {
                System.out.println("buffered " + playCachedBuffer + " ms");
            }
        });
        // Frame callbacks run on the native playback thread, and the lambdas need an effectively
        // final holder, so the counters are atomic.
        AtomicInteger videoFrames = new AtomicInteger();
        AtomicInteger audioFrames = new AtomicInteger();
        player.registerVideoFrameObserver(frame -> System.out.println("video frame " + videoFrames.incrementAndGet() + ": "
                + frame.getWidth() + "x" + frame.getHeight() + ", " + frame.getBytes().length + " bytes"));
        player.registerAudioFrameObserver(frame -> System.out.println("audio frame " + audioFrames.incrementAndGet() + ": "
                + frame.getSamplesPerChannel() + " samples at " + frame.getSampleRateHz() + " Hz, " + frame.getBytes().length + " bytes"));
        // The second argument is the start position in milliseconds, so 0 plays from the
        // beginning.
        player.open(System.getProperty("media"), 0);
        player.play();
        // Idling the main looper runs the queued player callbacks; without it ended would never
        // become true. The short sleep keeps the loop from spinning while playback advances.
        while (!ended) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("duration " + player.getDuration() + " ms");
        for (int i = 0; i < player.getStreamCount(); i++) {
            System.out.println(player.getStreamInfo(i));
        }
        // Destroy comes last, after the duration and stream queries that still need the opened
        // file.
        player.destroy();
    }
}
