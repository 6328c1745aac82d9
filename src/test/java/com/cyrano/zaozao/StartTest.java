/*
 * Each test makes a fresh AppRun, launches from the splash with no URI and reads the outcome from
 * the shown activity, the latest toast or the latest dialog. The server is shared by the whole
 * class, so anything a test changes on it must be undone. The @After does this for the offered
 * update, whatever the test's outcome.
 */
package com.cyrano.zaozao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.zaozao.user.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, upgrade check, main screen with the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void noUpdate() throws Exception {
        // Puts the offer back to version 1.0.0 with a one-byte payload, undoing the 9.x offers set
        // in the update test even if that test failed.
        AppRun.server.setUpdate("1.0.0", "normal", "", new byte[1]);
    }

    @Test
    public void splashOpensMainWithHomeTabs() {
        AppRun run = new AppRun();
        Activity shown = run.launch(null);
        assertTrue(shown instanceof MainActivity);
        // Index 0 is the first activity launched, the splash, and it must be finishing once the
        // main screen is on top.
        assertTrue(run.activities.get(0).get().isFinishing());
        String text = AppRun.screenText(shown);
        // The screen text is passed as the assertion message, so a missing tab label prints
        // everything that was shown.
        for (String tab : new String[]{"首页", "凿聊", "消息", "我的"}) {
            assertTrue(text, text.contains(tab));
        }
        assertNotNull(shown.findViewById(R.id.sm_float));

        // Posting event 13 with "3" must bring up a page whose text holds MyProfile. The 500 ms
        // settle lets the event be delivered and the page drawn.
        EventBus.getInstance().postEvent(new Event(13, "3"));
        run.settle(500);
        assertTrue(AppRun.screenText(run.top()).contains("MyProfile"));
    }

    @Test
    public void dateChangeAddsTheDailyLoginScore() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        // Only the next single score request fails, so the award at sign-in shows no toast. The
        // later award, triggered by the date-change broadcast, succeeds and toasts.
        AppRun.server.failNext("/score/addScoreByIndexLogin", 1);
        String[] tokens = AppRun.server.signIn("date-change");
        UserManager.login(tokens[0], tokens[1]);
        run.settle(1500);
        assertNull(ShadowToast.getLatestToast());

        main.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        run.settle(1500);
        assertEquals("登录成功+5凿贝", AppRun.toast());
    }

    @Test
    public void promptedUpdateCancelGoesOnAndForcedUpdateCloses() throws Exception {
        AppRun.server.setUpdate("9.0.0", "normal", "新版本", new byte[]{1, 2, 3});
        AppRun run = new AppRun();
        run.launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本", ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancelling a normal update lets the start carry on to MainActivity.
        dialog.findViewById(R.id.cancel).performClick();
        run.settle(1500);
        assertTrue(run.top() instanceof MainActivity);

        AppRun.server.setUpdate("9.0.1", "force", "必须更新", new byte[]{4});
        AppRun forced = new AppRun();
        forced.launch(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        forced.settle(1500);
        // Cancelling a forced update closes the app, leaving no activity on top.
        assertNull(forced.top());
    }
}
