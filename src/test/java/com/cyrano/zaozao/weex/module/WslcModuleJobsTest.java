package com.cyrano.zaozao.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.weex.page.WeexPage;
import com.cyrano.client.wslc.WebSocketManager;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.prilazo.fastpager.PageContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Weex module "wslc" of the Chat page: the chat socket's messages for the page's script, and its sends. */
@RunWith(RobolectricTestRunner.class)
public class WslcModuleJobsTest {
    private final AppRun run = new AppRun();
    private Activity main;
    private String ucid;

    /** A script's callback: what it was answered, and whether it stays alive. */
    static class Script implements JSCallback {
        final List<Object> got = new ArrayList<>();
        final List<Boolean> kept = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
            kept.add(false);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
            kept.add(true);
        }

        String result(int i) {
            return String.valueOf(((Map<?, ?>) got.get(i)).get("result"));
        }
    }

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
        String[] t = AppRun.server.signIn(name);
        ucid = AppRun.server.ucidOf(t[0]);
        UserManager.login(t[0], t[1]);
        waitFor(null, 0);
    }

    /** The socket's threads run on the wall clock: settles until the script has n answers (null: until connected). */
    private void waitFor(Script s, int n) {
        long until = System.currentTimeMillis() + 5000;
        while ((s == null ? !WebSocketManager.getInstance().isConnecting() : s.got.size() < n)
                && System.currentTimeMillis() < until) {
            run.settle(100);
        }
    }

    private void settleAWhile() {
        long until = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < until) {
            run.settle(100);
        }
    }

    /** The host's part: the module the page's script asks for, made from the registry for the shown Weex page. */
    private WslcModule module() throws Exception {
        WslcModule module = (WslcModule) WXSDKEngine.getModuleClass("wslc").newInstance();
        PageContainer pages = (PageContainer) main.findViewById(R.id.sm_page);
        Field f = WeexPage.class.getDeclaredField("weexInstance");
        f.setAccessible(true);
        module.mWXSDKInstance = (WXSDKInstance) f.get(pages.getPage(pages.getCount() - 1));
        return module;
    }

    @Test
    public void registerGetsDecryptedMessagesSendCarriesTokenUnregisterStops() throws Exception {
        main = run.launch(null);
        signIn("wslc-job");
        int order = AppRun.server.addOrder(ucid, "小凿", "", System.currentTimeMillis() / 1000 + 150, 30);
        long until = System.currentTimeMillis() + 5000;
        while (!main.findViewById(R.id.intochat).isShown() && System.currentTimeMillis() < until) {
            run.settle(100);
        }
        main.findViewById(R.id.intochat).performClick();
        while (!AppRun.server.isInChat(order) && System.currentTimeMillis() < until + 5000) {
            run.settle(100);
        }
        settleAWhile();
        WslcModule wslc = module();

        Script script = new Script();
        wslc.register(script);
        assertEquals("1", script.result(0));
        assertTrue(script.kept.get(0));

        AppRun.server.sendChatMessage(order, "你好");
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
        Script sent = new Script();
        wslc.sendMessage(out, sent);
        assertEquals("1", sent.result(0));
        assertEquals("new_android", out.getString("platform"));
        assertFalse(out.getString("data").contains("收到"));
        waitFor(script, 3);
        List<org.json.JSONObject> stored = AppRun.server.getMessages(order);
        org.json.JSONObject mine = stored.get(stored.size() - 1);
        assertEquals(ucid, mine.getString("from"));
        assertEquals("收到", mine.getJSONObject("content").getString("text"));
        // the server's answer to the accepted send reaches the script too
        assertEquals(3, script.got.size());
        assertEquals(0, ((JSONObject) JSONObject.parseObject((String) script.got.get(2)).get("data")).getIntValue("status"));

        Script gone = new Script();
        wslc.unregister(gone);
        assertEquals("1", gone.result(0));
        AppRun.server.sendChatMessage(order, "还在吗");
        settleAWhile();
        assertEquals(3, script.got.size());
    }

    @Test
    public void registerWhileClosedAnswersOnceAndALaterRegisterListens() throws Exception {
        main = run.launch(null);
        PageRouter.getInstance().openPage("Chat", Uri.parse("?id=1"));
        run.settle(1500);
        WslcModule wslc = module();
        Script early = new Script();
        wslc.register(early);
        assertEquals("0", early.result(0));
        assertFalse(early.kept.get(0));
        Script sent = new Script();
        JSONObject out = new JSONObject();
        out.put("type", "push");
        wslc.sendMessage(out, sent);
        assertEquals("0", sent.result(0));

        signIn("wslc-late");
        Script late = new Script();
        wslc.register(late);
        assertEquals("1", late.result(0));
        AppRun.server.addOrder(ucid, "小凿", "", System.currentTimeMillis() / 1000 + 150, 30);
        waitFor(late, 2);
        assertEquals(1, early.got.size());
        assertEquals("starting_warn", JSONObject.parseObject((String) late.got.get(1)).getString("type"));
    }
}
