package com.cyrano.client.speech.asr;

import android.Manifest;
import android.os.Looper;

import com.cyrano.client.common.Mode;
import com.cyrano.zaozao.AppRun;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speech-to-text session rules the ask page rests on: one session at a time, one final result per session, a
 * new session after the last one ended, and a recognizer that works again after a page destroyed it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizeSessionTest {
    private final Recorder listener = new Recorder();

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        RecognizeManager.getInstance().destory();
    }

    @Test
    public void oneSessionAtATimeWithOneFinalResult() throws Exception {
        init();
        RecognizeManager.getInstance().startRecognize();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        RecognizeManager.getInstance().stopRecognize();
        await("recognized");
        RecognizeManager.getInstance().stopRecognize();
        idle(300);
        assertEquals("preparing; started; changed; recognized", listener.log());
    }

    @Test
    public void nextSessionStartsAfterTheLastEnded() throws Exception {
        init();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        RecognizeManager.getInstance().stopRecognize();
        await("recognized");
        listener.calls.clear();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        assertEquals("preparing; started", listener.log());
    }

    @Test
    public void recognizerWorksAgainAfterAPageDestroyedIt() throws Exception {
        init();
        RecognizeManager.getInstance().destory();
        init();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        assertEquals("preparing; started", listener.log());
    }

    /** As the ask page does when it is created. */
    private void init() {
        AppRun.microphone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecognizeManager.getInstance().initialize(Mode.REL, new AsrConfig.Builder().setAppKey("test-key")
                .setMaxStartSilence(2000L).setMaxEndSilence(1000L).setVoiceDetection(true).build());
        RecognizeManager.getInstance().setRecognizeListener(listener);
    }

    private void await(String call) throws Exception {
        for (int i = 0; i < 100 && !listener.calls.contains(call); i++) {
            idle(50);
        }
        assertEquals(call + " in " + listener.log(), true, listener.calls.contains(call));
    }

    private static void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder implements RecognizeListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRecognizePreparing() {
            calls.add("preparing");
        }

        @Override
        public void onVolumeChanged(float volume) {
        }

        @Override
        public void onError(String error) {
            calls.add("error " + error);
        }

        @Override
        public void onRecognizeStarted(String taskId) {
            calls.add(taskId != null ? "started" : "started without task");
        }

        @Override
        public void onResultChanged(String taskId, String text) {
            calls.add("changed");
        }

        @Override
        public void onRecognized(String taskId, String text) {
            calls.add(text != null && text.isEmpty() ? "recognized" : "recognized " + text);
        }

        String log() {
            return String.join("; ", calls);
        }
    }
}
