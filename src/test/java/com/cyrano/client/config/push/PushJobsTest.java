/*
 * Checks push handling through PushAgent inside a launched app run. A tapped message with a url
 * opens a page in the existing main activity. A tapped custom action and an arriving custom
 * message reach the app's handlers, which is seen through debug logs. A plain arriving message
 * becomes one notification, and the alias follows sign-in and sign-out. The message helper builds
 * the UMessage JSON fed to the agent.
 */
package com.cyrano.client.config.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.page.ProblemPage;
import com.cyrano.zaozao.user.UserManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Push: registration, an arriving notification and custom message, a tapped message's url and custom action,
 * the alias from sign-in to sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void tappedUrlBringsMainToFrontAndOpensThePage() throws Exception {
        // Debug logging for the ZaoZao tag must be on, or the log lines checked below are not
        // recorded.
        ShadowLog.setLoggable("ZaoZao", Log.DEBUG);
        // Removes any PageRouter listener so routing in this test runs without one.
        PageRouter.getInstance().setListener(null);
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        assertTrue(main instanceof MainActivity);
        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(agent.getRegistrationId());

        // A go_url message with a ProblemPage link; the page must open on top of the same main
        // activity rather than in a new one, with the run still holding two activities.
        agent.clickMessage(message("go_url", "\"url\":\"zaozao://ProblemPage?id=101\""));
        run.settle(1500);
        assertSame(main, run.top());
        assertEquals(2, run.activities.size());
        assertTrue(AppRun.topPage(main) instanceof ProblemPage);

        // go_custom passes the custom value to onPushMessage, and only the log line shows that it
        // arrived.
        agent.clickMessage(message("go_custom", "\"custom\":\"reload\""));
        run.settle(300);
        boolean reached = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZaoZao")) {
            reached |= item.msg.contains("onPushMessage was called:") && item.msg.contains("\"reload\"");
        }
        assertTrue(reached);
    }

    @Test
    public void arrivingMessageIsShownOrHandled() throws Exception {
        ShadowLog.setLoggable("ZaoZao", Log.DEBUG);
        AppRun run = new AppRun();
        run.launch(null);
        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        agent.deliverMessage(message("go_app", "\"text\":\"新回答\""));
        // A custom display_type is handled by dealWithCustomMessage and not shown, so only the
        // go_app message yields a notification.
        agent.deliverMessage(new UMessage(new JSONObject(
                "{\"msg_id\":\"m2\",\"display_type\":\"custom\",\"body\":{\"custom\":\"refresh-feed\"}}")));
        run.settle(300);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // Its title is the one message() puts in the body.
        assertEquals("凿凿", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        boolean custom = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZaoZao")) {
            custom |= item.msg.contains("dealWithCustomMessage was called.") && item.msg.contains("refresh-feed");
        }
        assertTrue(custom);
    }

    @Test
    public void aliasIsTheSignedInUser() throws Exception {
        AppRun run = new AppRun();
        run.launch(null);
        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        String[] tokens = AppRun.server.signIn("push-user");
        // Signs in with tokens the server issued for push-user; after settling, the alias of type
        // uc_zaozao must be the server's ucid for that token.
        UserManager.login(tokens[0], tokens[1]);
        run.settle(1500);
        assertEquals(AppRun.server.ucidOf(tokens[0]), agent.getAlias("uc_zaozao"));

        UserManager.logout();
        run.settle(500);
        // Sign-out removes the alias.
        assertNull(agent.getAlias("uc_zaozao"));
    }

    /**
     * Builds a message with msg_id m1, the fixed title and the given after_open, with extra
     * spliced in as raw JSON members, so extra must be valid key-value text.
     */
    private static UMessage message(String afterOpen, String extra) throws Exception {
        return new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"body\":{\"title\":\"凿凿\",\"after_open\":\""
                + afterOpen + "\"," + extra + "}}"));
    }
}
