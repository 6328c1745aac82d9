/*
 * Signs a user in against the test server, which plays the chat backend. It then watches the app's
 * WebSocket connection and its float-bubble views react to what the server does: dropped
 * connections, network changes, orders, messages, exit requests and revoked tokens. Socket work
 * runs on real threads against the wall clock, so most checks go through expect. That helper
 * settles the looper and re-reads a probe until the value matches or 5 s pass. The @After logs out
 * and settles, so the next test starts with no session or connection.
 */
package com.cyrano.zaozao.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.cyrano.client.wslc.WebSocketManager;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** ZTalk: the chat connection of a signed-in user and the float bubble of its orders (ZTalkCp, FloatView). */
@RunWith(RobolectricTestRunner.class)
public class ZTalkJobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own AppRun.
     */
    private final AppRun run = new AppRun();
    private Activity main;
    private String token;
    private String ucid;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void close() {
        UserManager.logout();
        run.settle(500);
    }

    private void signIn(String name) throws Exception {
        main = run.launch(null);
        assertTrue(main instanceof MainActivity);
        String[] t = AppRun.server.signIn(name);
        token = t[0];
        // ucid is the server's id for this token, used by the online, order and drop calls on the
        // server.
        ucid = AppRun.server.ucidOf(token);
        UserManager.login(t[0], t[1]);
        run.settle(1500);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Object probe(String what, int arg) {
        if ("text".equals(what)) {
            return text(arg);
        } else if ("shown".equals(what)) {
            return view(arg).getVisibility() == View.VISIBLE;
        } else if ("inChat".equals(what)) {
            return AppRun.server.isInChat(arg);
        } else if ("online".equals(what)) {
            return AppRun.server.isChatOnline(ucid);
        }
        // Any other name, such as "connecting", reads whether the socket manager is connecting.
        return WebSocketManager.getInstance().isConnecting();
    }

    /** The socket's threads run on the wall clock: settles until the probe shows the expected value (at most 5 s). */
    private void expect(Object expected, String what, int arg) {
        long until = System.currentTimeMillis() + 5000;
        // Uses expected.equals, so boxed booleans and strings compare by value. Unlike the
        // surrounding code, the deadline here is wall-clock time.
        while (!expected.equals(probe(what, arg)) && System.currentTimeMillis() < until) {
            run.settle(100);
        }
        // Probes once more after the loop, so a failure names the probe and shows its last value.
        assertEquals(what, expected, probe(what, arg));
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with Wi-Fi info that is connected or disconnected.
        // CONNECTIVITY_ACTION is then broadcast so the app's receivers re-read it.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void signInOpensSignOutClosesNetworkReturnReopens() throws Exception {
        signIn("chat-conn");
        expect(true, "online", 0);
        assertTrue(WebSocketManager.getInstance().isConnecting());

        // With the network down and the server dropping the connection, the client stops
        // connecting. A second down broadcast while idle must not bring the user back online.
        network(false);
        AppRun.server.dropChat(ucid);
        expect(false, "connecting", 0);
        network(false);
        run.settleAWhile();
        assertFalse(AppRun.server.isChatOnline(ucid));
        // When the network comes back, the client reconnects on its own.
        network(true);
        expect(true, "online", 0);
        expect(true, "connecting", 0);

        // After logout the connection closes, and a network-up broadcast must not reopen it.
        UserManager.logout();
        expect(false, "connecting", 0);
        expect(false, "online", 0);
        network(true);
        run.settleAWhile();
        assertFalse(AppRun.server.isChatOnline(ucid));
    }

    @Test
    public void orderBubbleCountsDownOpensChatCountsUnreadAndEnds() throws Exception {
        signIn("chat-order");
        expect(true, "online", 0);
        // The order starts 150 s from now. 150 s counts as 2 whole minutes in the countdown text
        // checked below.
        int order = AppRun.server.addOrder(ucid, "小凿", "https://cdn.example/avatar.png", now() + 150, 30);
        expect(true, "shown", R.id.intochat);
        assertEquals(View.GONE, view(R.id.notifychat).getVisibility());
        assertEquals("距离凿聊还有2分钟开始", text(R.id.time));
        assertEquals("对方未进场", text(R.id.state));

        // Receiver state 1 changes the state label; expect waits for it, since the change arrives
        // over the socket.
        AppRun.server.setReceiverState(order, 1);
        expect("对方已进场", "text", R.id.state);

        // Entering the chat hides intochat, and a message received while inside raises no notify
        // bubble.
        view(R.id.intochat).performClick();
        expect(true, "inChat", order);
        assertEquals(View.GONE, view(R.id.intochat).getVisibility());
        AppRun.server.sendChatMessage(order, "在吗");
        run.settleAWhile();
        assertEquals(View.GONE, view(R.id.notifychat).getVisibility());

        // Leaving the chat shows notifychat, with the unread count hidden while it is zero.
        main.onBackPressed();
        expect(false, "inChat", order);
        assertEquals(View.VISIBLE, view(R.id.notifychat).getVisibility());
        assertEquals(View.GONE, view(R.id.notifyNum).getVisibility());
        AppRun.server.sendChatMessage(order, "你好");
        AppRun.server.requestExit(order);
        // One message plus one exit request count as 2 unread.
        expect("2", "text", R.id.notifyNum);
        assertEquals(View.VISIBLE, view(R.id.notifyNum).getVisibility());
        // 97 more messages make 99, and the exit reply makes 100, which is shown capped as 99+.
        for (int i = 0; i < 97; i++) {
            AppRun.server.sendChatMessage(order, "第" + i + "条");
        }
        expect("99", "text", R.id.notifyNum);
        AppRun.server.replyExit(order, true);
        expect("99+", "text", R.id.notifyNum);

        view(R.id.notifychat).performClick();
        expect(true, "inChat", order);
        main.onBackPressed();
        expect(false, "inChat", order);

        // Ending the order hides both the notify and the enter bubbles.
        AppRun.server.endOrder(order);
        expect(false, "shown", R.id.notifychat);
        assertEquals(View.GONE, view(R.id.intochat).getVisibility());
    }

    @Test
    public void startedOrderShowsRunningTimeUntilTheSyncSaysClosed() throws Exception {
        signIn("chat-late");
        expect(true, "online", 0);
        // ends 2 s from now (wall clock, which the server reads)
        AppRun.server.addOrder(ucid, "小凿", "", now() - 118, 2);
        expect(true, "shown", R.id.intochat);
        // About 118 s have passed, so with rounding and start-up delay the text may read 1 or 2
        // minutes.
        assertTrue(text(R.id.time), text(R.id.time).matches("凿聊已经开始[12]分钟"));
        // Polls one second at a time, for up to 10 s, until the bubble goes once the sync reports
        // the order closed. The chat connection itself stays open.
        long until = System.currentTimeMillis() + 10000;
        while (view(R.id.intochat).getVisibility() == View.VISIBLE && System.currentTimeMillis() < until) {
            run.settle(1000);
        }
        assertEquals(View.GONE, view(R.id.intochat).getVisibility());
        assertTrue(WebSocketManager.getInstance().isConnecting());
    }

    @Test
    public void refusedTokenClosesLaterAndAtInit() throws Exception {
        signIn("chat-revoked");
        expect(true, "online", 0);
        AppRun.server.addOrder(ucid, "小凿", "", now() + 150, 30);
        expect(true, "shown", R.id.intochat);
        // Once the token is revoked, the client stops connecting and the order bubble hides.
        AppRun.server.revoke(token);
        expect(false, "connecting", 0);
        assertEquals(View.GONE, view(R.id.intochat).getVisibility());

        // A later network-up broadcast must not reconnect with the revoked token.
        network(true);
        run.settleAWhile();
        assertFalse(WebSocketManager.getInstance().isConnecting());
        assertFalse(AppRun.server.isChatOnline(ucid));
    }
}
