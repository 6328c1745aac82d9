/*
 * Drives the RecognizeManager singleton with a Recorder listener and checks the order of its
 * calls. The manager is destroyed with destory() after every test, so each test starts from a
 * manager that init() must set up again. Waits poll while idling the main looper, because the
 * listener's calls may be posted there from other threads. The microphone test swaps AudioRecord's
 * native calls for BusyMicrophone. The last test uses speech.record.AudioRecorder directly with
 * its own Recording listener.
 */
package com.cyrano.client.speech.asr;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Looper;

import com.cyrano.client.common.Mode;
import com.cyrano.client.speech.record.AudioRecorder;
import com.cyrano.client.speech.record.RecordListener;
import com.cyrano.zaozao.AppRun;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speech-to-text session rules the ask page rests on: one session at a time, one final result per session, a
 * new session after the last one ended, and a recognizer that works again after a page destroyed it; and the recorder
 * under it: a microphone that cannot start ends the session, and a recording stopped and started at once ends the old
 * one first.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizeSessionTest {
    /**
     * Made anew with each test instance, so every test starts with an empty log.
     */
    private final Recorder listener = new Recorder();

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        // The singleton outlives the test instance. Destroying it here keeps one test's session
        // and listener from reaching the next.
        RecognizeManager.getInstance().destory();
    }

    @Test
    public void oneSessionAtATimeWithOneFinalResult() throws Exception {
        init();
        RecognizeManager.getInstance().startRecognize();
        // A second start while the first session is starting must be ignored: the log holds only
        // one "preparing" and one "started".
        RecognizeManager.getInstance().startRecognize();
        await("started");
        RecognizeManager.getInstance().stopRecognize();
        await("recognized");
        // A stop after the final result adds nothing. idle(300) leaves time for any late callback
        // to show up in the log before it is checked.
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
        // Cleared so the check covers only the second session's calls.
        listener.calls.clear();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        assertEquals("preparing; started", listener.log());
    }

    @Test
    public void recognizerWorksAgainAfterAPageDestroyedIt() throws Exception {
        init();
        // Mirrors a page destroying the recognizer and the next page setting it up again.
        RecognizeManager.getInstance().destory();
        init();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        assertEquals("preparing; started", listener.log());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneEndsTheSessionAndRecordingStartsOnceItIsFree() throws Exception {
        // Set before init so that the very first start of the microphone fails.
        BusyMicrophone.busy = true;
        init();
        RecognizeManager.getInstance().startRecognize();
        await("error startRecording failed");
        idle(300);
        // After the error there is no "started" or "recognized", so the failed start ends the
        // session.
        assertEquals("the session ended there", "preparing; error startRecording failed", listener.log());
        BusyMicrophone.busy = false;
        listener.calls.clear();
        RecognizeManager.getInstance().startRecognize();
        await("started");
        assertEquals("preparing; started", listener.log());
    }

    @Test
    public void recordingStoppedAndStartedAtOnceEndsTheOldOneFirst() throws Exception {
        // Only the microphone is set up. RecognizeManager plays no part in this test.
        AppRun.microphone();
        Recording recording = new Recording();
        AudioRecorder recorder = new AudioRecorder(recording);
        recorder.startRecord();
        recording.await("start; stream");
        recorder.stopRecord();
        // Stop and start come back to back. The old recording's "end" must come before the new
        // "start".
        recorder.startRecord();
        recording.await("start; stream; end; start; stream");
        recorder.stopRecord();
        recording.await("start; stream; end; start; stream; end");
        idle(300);
        assertEquals("start; stream; end; start; stream; end", String.join("; ", recording.calls));
    }

    /** As the ask page does when it is created. */
    private void init() {
        AppRun.microphone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Mode.REL with a fixed app key. The silence limits and voice detection are passed exactly
        // as the builder takes them.
        RecognizeManager.getInstance().initialize(Mode.REL, new AsrConfig.Builder().setAppKey("test-key")
                .setMaxStartSilence(2000L).setMaxEndSilence(1000L).setVoiceDetection(true).build());
        RecognizeManager.getInstance().setRecognizeListener(listener);
    }

    private void await(String call) throws Exception {
        // Up to 100 rounds of about 50 ms. On timeout the assertion message shows the log so far.
        for (int i = 0; i < 100 && !listener.calls.contains(call); i++) {
            idle(50);
        }
        assertEquals(call + " in " + listener.log(), true, listener.calls.contains(call));
    }

    private static void idle(long millis) throws Exception {
        // The first idle delivers callbacks already posted. The one after the sleep delivers those
        // posted by other threads during it.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A microphone that another app holds while busy: the recorder is made, but it does not start. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * Volatile because the shadow reads it on the recorder's thread while the test thread
         * changes it.
         */
        static volatile boolean busy;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A fixed positive minimum buffer of 1280 bytes, whatever the rate, channels and
            // format.
            return 1280;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Only starting fails while busy; the AudioRecord itself is still built.
            return busy ? AudioRecord.ERROR : AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) throws Exception {
            // Paces reads in proportion to their size: a 1280-byte read sleeps 40 ms and is then
            // reported as full.
            Thread.sleep(size / 32);
            return size;
        }
    }

    /** The recorder's calls in order, one "stream" for each run of audio buffers. */
    private static class Recording implements RecordListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStartRecord() {
            calls.add("start");
        }

        @Override
        public void onRecordFailed() {
            calls.add("failed");
        }

        @Override
        public void onRecordStream(byte[] bytes) {
            // Consecutive buffers collapse into a single "stream", so the log does not depend on
            // how many buffers arrived.
            if (!calls.get(calls.size() - 1).equals("stream")) {
                calls.add("stream");
            }
        }

        @Override
        public void onEndRecord() {
            calls.add("end");
        }

        void await(String log) throws Exception {
            // Waits until the log starts with the expected text, then demands exact equality, so
            // any extra call fails the check.
            for (int i = 0; i < 100 && !String.join("; ", calls).startsWith(log); i++) {
                idle(50);
            }
            assertEquals(log, String.join("; ", calls));
        }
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
            // A null taskId is logged as a different word so the checks can tell it apart.
            calls.add(taskId != null ? "started" : "started without task");
        }

        @Override
        public void onResultChanged(String taskId, String text) {
            calls.add("changed");
        }

        @Override
        public void onRecognized(String taskId, String text) {
            // An empty final text is logged as bare "recognized". Any other text, null included,
            // is appended after a space.
            calls.add(text != null && text.isEmpty() ? "recognized" : "recognized " + text);
        }

        String log() {
            return String.join("; ", calls);
        }
    }
}
