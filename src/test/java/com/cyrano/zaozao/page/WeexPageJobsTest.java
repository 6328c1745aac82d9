/*
 * Robolectric tests of ZaoWeexActivity pages opened through PageRouter. They check that the
 * rendered view is added to R.id.container only once, that EventBus events reach the Weex
 * instance, and that Chat keeps the screen on and reports opening and leaving. They also check the
 * consent dialog on Login, which the "first login" preference controls. jsCall plays the part of
 * the dialog page's script, and consentShown tests for the consent dialog by its visible web view.
 */
package com.cyrano.zaozao.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.prilazo.fastpager.BaseWebPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;

/** Weex pages opened through PageRouter from the app's start (ZaoWeexActivity on the Weex engine stand-in). */
@RunWith(RobolectricTestRunner.class)
public class WeexPageJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** Page script calling JsBridge.call(name, data): what the bridge's native side receives. */
    static void jsCall(WebView web, String name, String data) throws Exception {
        // Calls the native side with an empty callback id, so no answer script is expected.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("JsBridgeNative");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, name, "", data);
    }

    static boolean consentShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the consent dialog has a visible R.id.web, which tells it apart from other dialogs.
        return d != null && d.isShowing() && d.findViewById(R.id.web) != null && d.findViewById(R.id.web).isShown();
    }

    @Test
    public void bundlePageRendersOnceAndGetsEvents() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        // Cleared here; the Login test shows that setting it to true brings up the consent dialog.
        PreferenceStore.getInstance().setBoolean("first login", false);
        PageRouter.getInstance().open("TopicDetail", Uri.parse("?id=42"));
        run.settle(1500);
        BaseWebPage page = AppRun.topPage(main);
        assertTrue(page instanceof ZaoWeexActivity);
        ViewGroup container = page.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        // The single child is a TextView carrying the bundle's name.
        assertEquals("TopicDetail", ((TextView) container.getChildAt(0)).getText().toString());

        // leave and come back: loaded and rendered again, the view is not added twice
        run.activities.get(run.activities.size() - 1).pause().resume();
        run.settle(500);
        assertEquals(1, container.getChildCount());

        // Only the map payload is passed to the page, as the favourite event; the event whose
        // payload is a string is dropped.
        EventBus.getInstance().postEvent(new Event(0, Collections.<String, Object>singletonMap("id", "42")));
        EventBus.getInstance().postEvent(new Event(0, "not a map"));
        run.settle(300);
        assertEquals(Collections.singletonList("favourite"), AppRun.instance(page).firedEvents);
    }

    @Test
    public void chatKeepsScreenOnAndTellsTheApp() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        AppRun.Events events = AppRun.events();
        PageRouter.getInstance().openPage("Chat", Uri.parse("?id=7"));
        run.settle(1500);
        ViewGroup container = AppRun.topPage(main).findViewById(R.id.container);
        assertTrue(container.getKeepScreenOn());
        main.onBackPressed();
        run.settle(1000);
        assertFalse(AppRun.topPage(main) instanceof ZaoWeexActivity);
        assertFalse(container.getKeepScreenOn());
        // Event 10 fires on opening and event 11 on leaving, each carrying the chat id 7.
        assertEquals("[10:7, 11:7]", events.of(10, 11).toString());
    }

    @Test
    public void loginAsksForConsentUntilSignInAndItsLinksOpenWebPages() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        PreferenceStore.getInstance().setBoolean("first login", true);
        PageRouter.getInstance().open("Login");
        run.settle(1500);
        assertTrue(consentShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.web);
        // The consent HTML links to the same agreement page that openWeb opens below.
        assertTrue(Shadows.shadowOf(web).getLastLoadData().data.contains("protocol/info?id=2"));

        // Opening a link from the consent closes the dialog and shows a WebPage on the
        // server-rewritten address.
        jsCall(web, "openWeb", "https://portal.example/protocol/info?id=2");
        run.settle(1500);
        assertFalse(dialog.isShowing());
        BaseWebPage webPage = AppRun.topPage(main);
        assertTrue(webPage instanceof WebPage);
        WebView view = webPage.findViewById(R.id.web_view);
        assertEquals(ServerSetting.get() + "/protocol/info?id=2", Shadows.shadowOf(view).getLastLoadedUrl());

        // back on the Login page the dialog comes again; declining closes the page
        main.onBackPressed();
        run.settle(1000);
        assertTrue(consentShown());
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        run.settle(1000);
        assertFalse(AppRun.topPage(main) instanceof ZaoWeexActivity);

        // agreeing keeps the page; signed in there, the consent is not asked again
        PageRouter.getInstance().open("Login");
        run.settle(1500);
        assertTrue(consentShown());
        // The confirm button hides the dialog at once, without a settle.
        ShadowDialog.getLatestDialog().findViewById(R.id.besure).performClick();
        assertFalse(consentShown());
        String[] tokens = AppRun.server.signIn("13900000000");
        UserManager.login(tokens[0], tokens[1]);
        run.settle(1000);
        // Once signed in, resuming the Login page keeps it open and does not ask for consent
        // again.
        run.activities.get(run.activities.size() - 1).pause().resume();
        run.settle(500);
        assertTrue(AppRun.topPage(main) instanceof ZaoWeexActivity);
        assertFalse(consentShown());
    }
}
