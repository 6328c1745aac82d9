/*
 * Registers one playable path and one path whose opening throws in ShadowMediaPlayer. It then
 * plays both in turn on a single AudioPlayer, checking isPlaying and the order of the listener's
 * calls. The main looper is idled after each play so that callbacks posted there run before the
 * checks.
 */
package com.cyrano.client.player;

import android.os.Looper;

import com.cyrano.zaozao.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice player the Weex audio module uses: what its listener hears, and whether it plays. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void fileThatCannotBeOpenedEndsInAnErrorAndNothingPlays() {
        // MediaInfo(5000, 0) gives this path a 5000 ms duration and no preparation delay, so
        // playback starts as soon as the looper is idled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/a.m4a"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Setting this path as the data source throws IOException, the way a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/voice/gone.m4a"), new IOException("No such file"));
        AudioPlayer player = new AudioPlayer();
        Calls calls = new Calls();
        player.play("/voice/a.m4a", calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // The same player and listener switch from a playing file to the bad one.
        player.play("/voice/gone.m4a", calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        player.stopPlay();
        // The log holds no "stop". Neither switching files nor the final stopPlay reported one to
        // this listener; only the first start and the later error appear.
        assertEquals("start; error", calls.log());
    }

    /**
     * Keeps every listener call by name, in order, so a whole sequence can be compared as one
     * string.
     */
    private static class Calls implements PlayerListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }

        @Override
        public void onError(int error) {
            calls.add("error");
        }

        String log() {
            return String.join("; ", calls);
        }
    }
}
