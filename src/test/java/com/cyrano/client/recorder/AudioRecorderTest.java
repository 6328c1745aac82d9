/*
 * Records into a folder under the cache dir with AudioRecorder and checks what its listener hears.
 * The run covers three cases in turn: a normal recording, a recording whose folder has been
 * replaced by a plain file, and a recording after that file is removed again. Each file is named
 * from the argument to startRecord plus ".m4a".
 */
package com.cyrano.client.recorder;

import com.cyrano.zaozao.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The voice recorder the Weex audio module uses: what its listener hears for each start and stop. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void recorderThatCannotStartSaysSoReportsNoFileAndStartsOnceItCan() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");
        // The recorder gets the folder path only. The files inside are named from the startRecord
        // argument.
        AudioRecorder recorder = new AudioRecorder(dir.getPath());
        Calls calls = new Calls();
        recorder.startRecord("a", calls);
        recorder.stopRecord();
        assertEquals("start; finished a.m4a", calls.log());

        // The folder is gone and a file stands in its place, so the next recording has nowhere to go.
        new File(dir, "a.m4a").delete();
        dir.delete();
        // The folder could only be deleted because a.m4a was removed first. createNewFile returns
        // true only when it made a new plain file at that path.
        assertTrue(dir.createNewFile());
        // Cleared so that this check sees only b's calls. No "start" and no "finished" may appear,
        // only "failed".
        calls.calls.clear();
        recorder.startRecord("b", calls);
        recorder.stopRecord();
        assertEquals("failed", calls.log());

        // The plain file is removed and the folder is left missing, so the recorder has to create
        // it again for c. The log is not cleared, so b's "failed" stays first.
        dir.delete();
        recorder.startRecord("c", calls);
        recorder.stopRecord();
        assertEquals("failed; start; finished c.m4a", calls.log());
    }

    private static class Calls implements RecordListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStartRecord() {
            calls.add("start");
        }

        @Override
        public void onRecordFinished(String file) {
            // Only the file name is logged, so the check does not depend on the cache path.
            calls.add("finished " + new File(file).getName());
        }

        @Override
        public void onRecordFailed() {
            calls.add("failed");
        }

        /**
         * Amplitude reports are dropped so they cannot enter the log whose order is checked.
         */
        @Override
        public void onAmplitude(double decibel) {
        }

        String log() {
            return String.join("; ", calls);
        }
    }
}
