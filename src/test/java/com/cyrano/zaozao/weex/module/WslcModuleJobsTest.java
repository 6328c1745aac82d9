/*
 * Drives the Weex module wslc through a signed-in user's chat. The first test opens the chat of a
 * newly added order from the main screen and registers a script callback. It checks that a pushed
 * server message arrives as JSON text, that a send is rewritten in place before it leaves, and
 * that unregistering stops delivery. The second test registers and sends before anyone signs in
 * and expects "0" answers. It then signs in and shows that a fresh registration hears later pushes
 * while the early one got only its single answer. After each test, close logs out and waits.
 */
package com.cyrano.zaozao.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.wslc.WebSocketManager;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.AppRun.Answers;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Weex module "wslc" of the Chat page: the chat socket's messages for the page's script, and its sends. */
@RunWith(RobolectricTestRunner.class)
public class WslcModuleJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test launches its own AppRun.
     */
    private final AppRun run = new AppRun();
    private Activity main;
    /**
     * Set by signIn from the server's id for the new token; the order owner and the stored
     * message's sender are checked against it.
     */
    private String ucid;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void close() {
        // Leaves no user signed in for the next test, then settles 500 ms so work started by the
        // logout can run first.
        UserManager.logout();
        run.settle(500);
    }

    private void signIn(String name) throws Exception {
        String[] t = AppRun.server.signIn(name);
        // t[0] is used twice: to look up the user id and, together with t[1], to log in.
        ucid = AppRun.server.ucidOf(t[0]);
        UserManager.login(t[0], t[1]);
        // With null, waitFor polls until the socket manager reports connecting rather than
        // counting answers.
        waitFor(null, 0);
    }

    /** The socket's threads run on the wall clock: settles until the script has n answers (null: until connected). */
    private void waitFor(Answers s, int n) {
        // Five-second wall-clock cap; on timeout the loop just ends and the caller's assertions
        // report the failure.
        long until = System.currentTimeMillis() + 5000;
        while ((s == null ? !WebSocketManager.getInstance().isConnecting() : s.got.size() < n)
                && System.currentTimeMillis() < until) {
            run.settle(100);
        }
    }

    @Test
    public void registerGetsDecryptedMessagesSendCarriesTokenUnregisterStops() throws Exception {
        main = run.launch(null);
        signIn("wslc-job");
        // Start time is 150 seconds from now, in whole seconds.
        int order = AppRun.server.addOrder(ucid, "小凿", "", System.currentTimeMillis() / 1000 + 150, 30);
        long until = System.currentTimeMillis() + 5000;
        // The chat entry shows only once the new order has reached the main screen, so poll before
        // clicking; the second poll reuses this deadline plus five seconds.
        while (!main.findViewById(R.id.intochat).isShown() && System.currentTimeMillis() < until) {
            run.settle(100);
        }
        main.findViewById(R.id.intochat).performClick();
        while (!AppRun.server.isInChat(order) && System.currentTimeMillis() < until + 5000) {
            run.settle(100);
        }
        run.settleAWhile();
        WslcModule wslc = AppRun.module(main, "wslc");

        Answers script = new Answers();
        wslc.register(script);
        // register answers at once with "1", and its kept flag is true, so the same callback keeps
        // receiving.
        assertEquals("1", script.result(0));
        assertTrue(script.kept.get(0));

        AppRun.server.sendChatMessage(order, "你好");
        // got[0] is the register answer, so two answers mean exactly one pushed message arrived.
        waitFor(script, 2);
        assertEquals(2, script.got.size());
        assertTrue(script.kept.get(1));
        JSONObject msg = JSONObject.parseObject((String) script.got.get(1));
        assertEquals("push", msg.getString("type"));
        JSONObject data = (JSONObject) msg.get("data");
        assertEquals("你好", data.getString("content"));
        assertEquals(order, data.getIntValue("order_id"));

        JSONObject out = new JSONObject();
        JSONObject body = new JSONObject();
        body.put("order_id", order);
        body.put("text", "收到");
        out.put("request_uri", "zaozao");
        out.put("type", "push");
        out.put("data", body);
        Answers sent = new Answers();
        // sendMessage changes out itself: afterwards it carries platform new_android, and its data
        // no longer contains the plain text.
        wslc.sendMessage(out, sent);
        assertEquals("1", sent.result(0));
        assertEquals("new_android", out.getString("platform"));
        assertFalse(out.getString("data").contains("收到"));
        // The third answer is the server's reply to this send; it arrives on the registered
        // script, not on sent.
        waitFor(script, 3);
        // The server stored the message in plain form: the sender is this user and the text is
        // "收到".
        List<org.json.JSONObject> stored = AppRun.server.getMessages(order);
        org.json.JSONObject mine = stored.get(stored.size() - 1);
        assertEquals(ucid, mine.getString("from"));
        assertEquals("收到", mine.getJSONObject("content").getString("text"));
        // the server's answer to the accepted send reaches the script too
        assertEquals(3, script.got.size());
        assertEquals(0, ((JSONObject) JSONObject.parseObject((String) script.got.get(2)).get("data")).getIntValue("status"));

        Answers gone = new Answers();
        wslc.unregister(gone);
        assertEquals("1", gone.result(0));
        // After unregister, a new push must not arrive; settleAWhile gives it time, and the count
        // stays at 3.
        AppRun.server.sendChatMessage(order, "还在吗");
        run.settleAWhile();
        assertEquals(3, script.got.size());
    }

    @Test
    public void registerWhileClosedAnswersOnceAndALaterRegisterListens() throws Exception {
        main = run.launch(null);
        // Opens Chat with nobody signed in, so register and sendMessage find no connected socket.
        PageRouter.getInstance().openPage("Chat", Uri.parse("?id=1"));
        run.settle(1500);
        WslcModule wslc = AppRun.module(main, "wslc");
        Answers early = new Answers();
        wslc.register(early);
        assertEquals("0", early.result(0));
        // The kept flag is false, so this callback never hears later messages.
        assertFalse(early.kept.get(0));
        Answers sent = new Answers();
        JSONObject out = new JSONObject();
        out.put("type", "push");
        wslc.sendMessage(out, sent);
        assertEquals("0", sent.result(0));

        signIn("wslc-late");
        Answers late = new Answers();
        wslc.register(late);
        assertEquals("1", late.result(0));
        // The new user's order makes the server push a starting_warn, which only the later
        // registration receives.
        AppRun.server.addOrder(ucid, "小凿", "", System.currentTimeMillis() / 1000 + 150, 30);
        waitFor(late, 2);
        assertEquals(1, early.got.size());
        assertEquals("starting_warn", JSONObject.parseObject((String) late.got.get(1)).getString("type"));
    }
}
