/*
 * Exercises the Weex bundle registry. The server first offers "About" at 0.1.2, the app is
 * launched, and the test waits until the sync has written About.bundle. It then checks the
 * registered names, the stored version and the saved text, and loads About three times: from
 * memory, from the saved file, and with neither. The second test upgrades a bundle whose download
 * fails and checks that the old version and the missing file both stay as they were.
 */
package com.cyrano.client.weex.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.zaozao.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Weex bundles: registered at start, synced with the server by the splash, loaded from memory, files, assets. */
@RunWith(RobolectricTestRunner.class)
public class BundleJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Implements both listener types and logs every answer in order, so the checks can index the
     * replies.
     */
    static class Answers implements BundleLoadListener, BundleUpgradeListener {
        final List<String> got = new ArrayList<>();

        public void onBundleLoaded(JsBundleInfo info) {
            got.add("loaded " + info.getBundleContent());
        }

        public void onBundleLoadFail(String msg) {
            got.add("fail " + msg);
        }

        public void onUpgradeSuccess(JsBundleInfo info) {
            got.add("upgraded " + info.getBundleName());
        }

        public void onUpgradeFail(JsBundleInfo info) {
            got.add("upgrade failed " + info.getBundleName());
        }
    }

    @Test
    public void startSyncsNewVersionsAndLoadsFromMemoryFilesThenAssets() throws Exception {
        // Set before launch so that the sync run at start finds the new version.
        AppRun.server.setBundle("About", "0.1.2", "var about = 1;");
        AppRun run = new AppRun();
        run.launch(null);
        File file = new File(BundleConfig.localDir + "About.bundle");
        // Polls up to 50 rounds of 200 ms for the file, then settles once more before reading the
        // registry and preferences.
        for (int i = 0; i < 50 && !file.exists(); i++) {
            run.settle(200);
        }
        run.settle(500);
        BundleManager manager = BundleManager.getInstance();
        assertTrue(manager.getBundles().keySet().containsAll(java.util.Arrays.asList("Login", "Chat", "NewTopicDetail")));
        JsBundleInfo about = manager.getBundles().get("About");
        assertEquals("0.1.2", about.getBundleVersion());
        // The downloaded version is also stored in PreferenceStore under the bundle's name.
        assertEquals("0.1.2", PreferenceStore.getInstance().getString("About", null));
        String saved = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
        // Checked with contains because the saved file may hold more than the served text.
        assertTrue(saved, saved.contains("var about = 1;"));

        // memory: answered at once with the downloaded text
        Answers answers = new Answers();
        manager.loadBundle("About", answers);
        // Checked with no settle in between, so a bundle held in memory is answered at once.
        assertEquals("loaded " + saved, answers.got.get(0));

        // files: the saved file when memory has none
        about.setBundleContent(null);
        FileOutputStream out = new FileOutputStream(file);
        out.write("var about = 2;".getBytes("UTF-8"));
        out.close();
        manager.loadBundle("About", answers);
        // The file read answers only after settling, not at once.
        run.settle(500);
        assertEquals("loaded var about = 2;", answers.got.get(1));

        // neither memory, file nor asset
        about.setBundleContent(null);
        assertTrue(file.delete());
        manager.loadBundle("About", answers);
        run.settle(500);
        assertEquals("fail bundle not found", answers.got.get(2));

        manager.loadBundle("Nowhere", answers);
        // A name that was never registered fails at once, and the message carries the name.
        assertEquals("fail Nowhere, bundle not registered", answers.got.get(3));
    }

    @Test
    public void failedDownloadKeepsTheOldVersion() throws Exception {
        AppRun run = new AppRun();
        run.launch(null);
        Answers answers = new Answers();
        // Starts at version 1.0, and the upgrade fetches the given URL.
        JsBundleInfo gone = new JsBundleInfo("Gone", "1.0", "https://cdn.example/bundle/Gone/9.9.js");
        BundleUpdater.upgrade(gone, answers);
        for (int i = 0; i < 100 && answers.got.isEmpty(); i++) {
            run.settle(100);
        }
        assertEquals("[upgrade failed Gone]", answers.got.toString());
        // The failed download leaves the version at 1.0 and writes no Gone.bundle file.
        assertEquals("1.0", gone.getBundleVersion());
        assertFalse(new File(BundleConfig.localDir + "Gone.bundle").exists());
    }
}
