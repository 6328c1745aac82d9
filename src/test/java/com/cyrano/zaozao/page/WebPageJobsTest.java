/*
 * Robolectric tests of the app's WebPage, opened through PageRouter.openUri or
 * MainActivity.startWebPage. They check the loaded URL, the title and progress taken from the
 * WebChromeClient, the reload on a title tap, the http default for addresses without a scheme, and
 * the bind-phone link that closes the page and refreshes the user. They also check that the
 * JsBridgeNative bridge answers encode and decode only for a page opened over https that has not
 * moved to another site. The test server is started once; each test builds its own AppRun.
 */
package com.cyrano.zaozao.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.prilazo.fastpager.BaseWebPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** The web page (WebPage) as the router opens it for a link. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void loadsTheLinkShowsTitleAndProgressAndReloadsOnTitleTap() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        // A portal link loads with its host replaced by the configured server, keeping the path
        // and query.
        PageRouter.getInstance().openUri(Uri.parse("https://portal.example/protocol/info?id=1"));
        run.settle(1500);
        BaseWebPage page = AppRun.topPage(main);
        assertTrue(page instanceof WebPage);
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals(ServerSetting.get() + "/protocol/info?id=1", shadow.getLastLoadedUrl());

        // The chrome client is called directly, as the engine would call it, to set the title text
        // and the progress bar.
        shadow.getWebChromeClient().onReceivedTitle(web, "凿凿用户协议");
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        TextView title = page.findViewById(R.id.title);
        assertEquals("凿凿用户协议", title.getText().toString());
        assertEquals(60, ((ProgressBar) page.findViewById(R.id.progres_bar)).getProgress());

        // After the view has moved to another address, a tap on the title loads the page's own
        // link again, not the current one.
        web.loadUrl("about:blank");
        title.performClick();
        assertEquals(ServerSetting.get() + "/protocol/info?id=1", shadow.getLastLoadedUrl());
    }

    @Test
    public void addressWithoutSchemeGetsHttp() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = (MainActivity) run.launch(null);
        WebView web = openWebPage(run, main, "portal.example/protocol/info?id=2");
        assertEquals(ServerSetting.rewrite("http://portal.example/protocol/info?id=2"), Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bindPhoneLinkSyncsTheUserAndCloses() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        // A phone-number name is used for the account that the bind flow belongs to.
        String[] tokens = AppRun.server.signIn("13800000000");
        UserManager.login(tokens[0], tokens[1]);
        run.settle(1000);
        PageRouter.getInstance().openUri(Uri.parse("https://passport.example/bind"));
        run.settle(1500);
        BaseWebPage page = AppRun.topPage(main);
        WebView web = page.findViewById(R.id.web_view);
        // Another step of the same bind flow is left to the view (false). The done link with
        // action=bindphone is consumed (true); afterwards the page closes and the current user's
        // ucid matches the signed-in account.
        assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://passport.example/bind?step=2"));
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://passport.example/done?action=bindphone"));
        run.settle(1500);
        assertFalse(AppRun.topPage(main) instanceof WebPage);
        assertEquals(AppRun.server.ucidOf(tokens[0]), UserManager.getCurrentUser().getUcid());
    }

    @Test
    public void secretServesOnlyThePageOpenedOverHttps() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = (MainActivity) run.launch(null);
        WebView web = openWebPage(run, main, "https://portal.example/protocol/info?id=1");
        String answer = bridge(web, "encode", "abc");
        // The answer has the form JsBridge._receive("cb1","<sealed>"). The prefix is cut off along
        // with the closing two characters, a quote and a parenthesis, leaving the sealed text.
        String sealed = answer.substring("JsBridge._receive(\"cb1\",\"".length(), answer.length() - 2);
        assertEquals("abc", SecurityHelper.getInstance().decrypt(sealed));

        // the view went on to another site: its script gets nothing
        web.loadUrl("https://other.example/page");
        assertNull(bridge(web, "encode", "abc"));
        assertNull(bridge(web, "decode", sealed));

        // A page opened over plain http gets no answer either.
        assertNull(bridge(openWebPage(run, main, "http://portal.example/protocol/info?id=1"), "encode", "abc"));
    }

    /** Opens the address on the app's web page, as MainActivity does for a link, and returns its WebView. */
    private static WebView openWebPage(AppRun run, MainActivity main, String address) {
        // Goes through MainActivity's own entry point rather than the router.
        main.startWebPage(Uri.parse(address));
        run.settle(1500);
        return AppRun.topPage(main).findViewById(R.id.web_view);
    }

    /** The page's script calls the bridge (JsBridge.call); returns the script the answer ran, if any. */
    private static String bridge(WebView web, String name, String data) throws Exception {
        ShadowWebView shadow = Shadows.shadowOf(web);
        Object bridge = shadow.getJavascriptInterface("JsBridgeNative");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        String last = shadow.getLastEvaluatedJavascript();
        call.invoke(bridge, name, "cb1", data);
        String now = shadow.getLastEvaluatedJavascript();
        // Compared by identity: when no script was evaluated, the shadow returns the same string
        // object as before.
        return now == last ? null : now; // an answer is a new script
    }
}
