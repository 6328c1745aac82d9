/*
 * Drives UpgradeManager against a server that stores one update (version, priority, note and file)
 * and observes results through the Result callback. Each check runs the main looper in short
 * rounds until the callback fires. The application's queue of started services shows which
 * download the update service was asked for; silentDownloadStarted drains that queue, so each read
 * covers only what happened since the last one.
 */
package com.cyrano.client.b.upgrade.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.android.update.UpdateActionType;
import com.alibaba.android.update.UpdateService;
import com.cyrano.client.b.upgrade.UpgradeCallback;
import com.cyrano.client.b.upgrade.UpgradeInfo;
import com.cyrano.client.b.upgrade.UpgradeManager;
import com.cyrano.client.b.upgrade.UpgradeProvider;
import com.cyrano.client.config.AppConfig;
import com.cyrano.client.http.ServerSetting;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Upgrade: the check against the server's stored update, UpgradeHandler's priority rules, download and isDownloaded. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {
    /**
     * Bytes served as the update file; their length is checked against the saved file.
     */
    private static final byte[] APK = "zaozao apk 9.1.0".getBytes();

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void noUpdate() throws Exception {
        // Resets the stored update after each test so later tests start with version 1.0.0, which
        // reports 0.
        AppRun.server.setUpdate("1.0.0", "normal", "", new byte[1]);
    }

    @Test
    public void confirmOnSplashDownloadsAndRecordsTheFile() throws Exception {
        AppRun.server.setUpdate("9.1.0", "normal", "修复问题", APK);
        AppRun run = new AppRun();
        run.launch(null);
        // Confirms the update prompt shown on launch, which starts the update service with the
        // download-and-install action.
        ShadowDialog.getLatestDialog().findViewById(R.id.besure).performClick();
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(UpdateActionType.ACTION_DOWNLOAD_INSTALL.toString(), started.getAction());
        runService(started);

        UpgradeInfo info = check(false).info;
        assertTrue(manager().isDownloaded(info));
        // The file is named from the version, so 9.1.0 is saved as update/zaozao-9.1.0.apk under
        // the files directory.
        File file = new File(app().getFilesDir(), "update/zaozao-9.1.0.apk");
        assertEquals(APK.length, file.length());

        // Once the md5 no longer matches the file, isDownloaded turns false even though the file
        // exists.
        info.md5 = "0123456789abcdef0123456789abcdef";
        assertFalse(manager().isDownloaded(info));
        file.delete();
        info = check(false).info;
        assertFalse(manager().isDownloaded(info));
    }

    @Test
    public void eachPriorityGivesItsCode() throws Exception {
        // priority: auto on Wi-Fi, auto on mobile, manual (on Wi-Fi); a silent download is started where marked.
        Object[][] rules = {
                {"not_disturb_a", 0, 0, 1, false, false},
                {"silent", 0, 0, 1, true, true},
                {"normal", 1, 1, 1, false, false},
                {"force", 2, 2, 2, false, false},
                {"not_disturb_b", 1, 0, 1, false, false},
                {"silent_a", 0, 0, 1, true, false},
                {"silent_b", 0, 1, 1, true, false},
                {"force_when_wifi", 2, 1, 2, false, false},
                {"unknown", 0, 0, 0, false, false},
        };
        // The network type is set before each check because the results depend on it; the manual
        // check runs on Wi-Fi and never starts a silent download.
        for (Object[] rule : rules) {
            AppRun.server.setUpdate("9.2.0", (String) rule[0], "", APK);
            wifi(true);
            // For example, force_when_wifi gives 2 here and 1 on mobile, while silent gives 0 on
            // both and starts a silent download on both.
            assertEquals(rule[0] + " wifi", rule[1], check(false).code);
            assertEquals(rule[0] + " wifi download", rule[4], silentDownloadStarted());
            wifi(false);
            assertEquals(rule[0] + " mobile", rule[2], check(false).code);
            assertEquals(rule[0] + " mobile download", rule[5], silentDownloadStarted());
            wifi(true);
            assertEquals(rule[0] + " manual", rule[3], check(true).code);
            assertFalse(silentDownloadStarted());
        }
    }

    @Test
    public void downloadedSilentUpdatesPromptAndFailuresReportMinusOne() throws Exception {
        AppRun.server.setUpdate("9.3.0", "silent", "", APK);
        wifi(true);
        // On Wi-Fi the first silent check reports 0 and starts a silent download, which runService
        // then completes.
        assertEquals(0, check(false).code);
        runService(Shadows.shadowOf(app()).getNextStartedService());
        // With the file downloaded, every silent priority reports 1 and starts no further
        // download.
        for (String priority : new String[]{"silent", "silent_a", "silent_b"}) {
            AppRun.server.setUpdate("9.3.0", priority, "", APK);
            assertEquals(priority, 1, check(false).code);
            assertFalse(silentDownloadStarted());
        }

        AppRun.server.setUpdate("1.0.0", "force", "", APK);
        // The stored version 1.0.0 gives 0 even with force priority.
        assertEquals(0, check(false).code);

        String address = ServerSetting.get();
        // Points the client at an address where the check fails, which reports -1 with a non-null
        // info; the finally block restores the address for later tests.
        System.setProperty(ServerSetting.PROPERTY, "http://localhost:1");
        try {
            Result failed = check(false);
            assertEquals(-1, failed.code);
            assertNotNull(failed.info);
        } finally {
            System.setProperty(ServerSetting.PROPERTY, address);
        }
    }

    @Test
    public void trackingEnabledRunsTheSilentCheck() throws Exception {
        AppRun.server.setUpdate("9.4.0", "normal", "", APK);
        // With tracking disabled, initialize starts no silent download within 50 rounds.
        manager().initialize(app(), config(false));
        settleUntil(null, 50);
        assertFalse(silentDownloadStarted());

        // With tracking enabled, initialize runs a check by itself, and a silent download must
        // appear within 200 single rounds.
        manager().initialize(app(), config(true));
        boolean started = false;
        for (int i = 0; i < 200 && !started; i++) {
            settleUntil(null, 1);
            started = silentDownloadStarted();
        }
        assertTrue(started);
    }

    private static AppConfig config(boolean tracking) {
        return new AppConfig.Builder().setAppId("zaozao").setChannel("test").setTrackingEnabled(tracking).build();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static UpgradeManager manager() {
        return UpgradeProvider.getInstance().getManager();
    }

    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Whether a silent download was asked of the update service since the last look. */
    private static boolean silentDownloadStarted() {
        boolean silent = false;
        Intent intent;
        // Drains every queued service start, so the answer covers all starts since the previous
        // call and leaves the queue empty.
        while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            silent |= UpdateActionType.ACTION_DOWNLOAD_SILENT.toString().equals(intent.getAction());
        }
        return silent;
    }

    /** The host's part: runs the started update service and waits for its download to be recorded. */
    private static void runService(Intent intent) throws Exception {
        // Runs the update service for the given intent, then polls up to 200 rounds until the
        // downloaded-file path preference is non-empty, and fails if it never is.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        String key = "update_preference_downloaded_file_path";
        for (int i = 0; i < 200 && com.alibaba.android.update.f.a(app()).getSharedPreferences().getString(key, "").isEmpty(); i++) {
            settleUntil(null, 1);
        }
        assertFalse(com.alibaba.android.update.f.a(app()).getSharedPreferences().getString(key, "").isEmpty());
    }

    /**
     * A manual check goes through clickUpgrade and an automatic one through checkUpgrade; both
     * answer through the Result callback.
     */
    private static Result check(boolean manual) throws Exception {
        Result result = new Result();
        if (manual) {
            manager().clickUpgrade(result);
        } else {
            manager().checkUpgrade(result);
        }
        // Up to 300 rounds of about 20 ms each, roughly six seconds, for the callback to set info.
        settleUntil(result, 300);
        assertNotNull("no upgrade result", result.info);
        return result;
    }

    private static void settleUntil(Result result, int rounds) throws Exception {
        // A null result runs every round; otherwise the loop stops once info is set. The sleep
        // lets background threads progress between idles, and the final idle runs the tasks they
        // posted last.
        for (int i = 0; i < rounds && (result == null || result.info == null); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Result implements UpgradeCallback {
        /**
         * -9 differs from every code the tests expect, so a callback that never ran shows in the
         * assertion message.
         */
        int code = -9;
        UpgradeInfo info;

        @Override
        public void onResult(int code, UpgradeInfo info) {
            this.code = code;
            this.info = info;
        }
    }
}
