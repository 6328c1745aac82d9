/*
 * Tests the singleton PermissionManager against a bare Robolectric activity. If the permissions
 * are already granted, a request calls onGranted at once with no prompt. Otherwise the activity is
 * asked, and the callback waits until onRequestPermissionsResult arrives with that prompt's
 * request code. The answer helper does the host's part by passing the last prompt's code and
 * permissions along with the given results. Recorder logs each callback call, so a test can check
 * how many calls there were and which denied permissions were named.
 */
package com.prilazo.rtp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.cyrano.zaozao.AppRun;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions: what the pages' callbacks get for each answer of the system prompt (the host's part:
 * the prompt's result is handed to the manager as MainActivity.onRequestPermissionsResult does).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private Activity activity;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void setUp() {
        // A new plain Activity for each test, so results reach the manager only through the answer
        // helper or direct calls.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedAtOnceRunsNowAndIsForgotten() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Recorder first = new Recorder();
        // CAMERA is already granted, so onGranted runs inside requestPermissions.
        PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.CAMERA, first);
        assertEquals("granted", first.log());
        assertNull("no prompt", shadowOf(activity).getLastRequestedPermission());

        // Revoked later: a new request prompts, and its answer reaches only the new job.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Recorder second = new Recorder();
        PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.CAMERA, second);
        answer(GRANTED);
        assertEquals("granted", second.log());
        // first still has a single granted entry, so the earlier job is not called again by the
        // new answer.
        assertEquals("granted", first.log());
    }

    @Test
    public void deniedAnswerNamesTheDeniedOnesOnce() {
        Recorder callback = new Recorder();
        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(asked.requestedPermissions));
        answer(GRANTED, DENIED);
        // The same answer a second time reaches no job, so the log holds one entry.
        answer(GRANTED, DENIED);
        // Only RECORD_AUDIO, the denied one, is named.
        assertEquals("denied " + Manifest.permission.RECORD_AUDIO, callback.log());
    }

    @Test
    public void cancelledPromptDeniesAll() {
        Recorder callback = new Recorder();
        PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, callback);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Empty arrays, as a dismissed prompt gives, deny every requested permission.
        PermissionManager.getInstance().onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals("denied " + Manifest.permission.READ_EXTERNAL_STORAGE, callback.log());
    }

    @Test
    public void oneAnswerReachesEveryWaitingJobOfTheSameSet() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder other = new Recorder();
        PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.RECORD_AUDIO, first);
        PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.CAMERA, other);
        PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.RECORD_AUDIO, second);
        // The last prompt is for RECORD_AUDIO; its one answer reaches both RECORD_AUDIO jobs and
        // not the CAMERA job.
        answer(GRANTED);
        assertEquals("granted", first.log());
        assertEquals("granted", second.log());
        assertEquals("", other.log());
        // A request code that was never issued is ignored, so the CAMERA job still has no call.
        PermissionManager.getInstance().onRequestPermissionsResult(-7, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        assertEquals("unknown code", "", other.log());
    }

    /** The prompt's answer for the last request. */
    private void answer(int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // results must give one entry per requested permission, in the order the permissions were
        // requested.
        PermissionManager.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private static class Recorder implements PermissionCallback {
        private final List<String> calls = new ArrayList<>();

        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onDenied(String[] permissions) {
            // Denied permissions are joined by commas, so a single denied one logs as "denied "
            // followed by its name.
            calls.add("denied " + String.join(",", permissions));
        }

        String log() {
            // Gives an empty string when nothing was called, which the tests use to show that no
            // call happened.
            return String.join("; ", calls);
        }
    }
}
