/*
 * Checks the channel SDK's link handling. Links are built with UCLinkBuilder for the zaozao scheme
 * and the app's key, then either given as the launch URI or parsed back through Bridge. Before
 * each test, the Bridge singleton is cleared by reflection and ChannelHelper.init runs again, as
 * in a new process. The page router's listener is also cleared, and the ZaoZao tag is set loggable
 * at DEBUG for ShadowLog.
 */
package com.cyrano.zaozao.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.page.ProblemPage;
import com.prilazo.fastpager.PageContainer;
import com.uc.channelsdk.activation.export.Bridge;
import com.uc.channelsdk.activation.export.UCLink;
import com.uc.channelsdk.adhost.export.UCLinkBuilder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Deep link: a uclink in the launch intent, the activation request, and the links UCLinkBuilder makes. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private String appKey;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** A fresh process: the channel SDK is set up once per process by the Application. */
    @Before
    public void freshProcess() throws Exception {
        // Bridge keeps its singleton in a static field named instance. Setting it to null lets the
        // init below create a new one instead of reusing the last test's.
        Field instance = Bridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The same key goes into init and into every built link. A link built with a different key
        // parses to null, as the second test asserts.
        appKey = SecurityHelper.getInstance().getAppKey();
        ChannelHelper.init(RuntimeEnvironment.getApplication(), appKey, "test");
        PageRouter.getInstance().setListener(null);
        ShadowLog.setLoggable("ZaoZao", Log.DEBUG);
    }

    @Test
    public void launchLinkOpensItsUrlOnce() throws Exception {
        String link = new UCLinkBuilder("zaozao", appKey).appendPath("open").action("open_url")
                .appendQueryParameter("url", "zaozao://ProblemPage?id=101").build();
        AppRun run = new AppRun();
        // The link is the launch URI, and handling it must leave a ProblemPage on top of the main
        // activity's page container.
        Activity main = run.launch(link);
        PageContainer pages = main.findViewById(R.id.sm_page);
        assertTrue(AppRun.topPage(main) instanceof ProblemPage);
        // The page count is kept so that the end of the test can check that the later links add no
        // page.
        int count = pages.getCount();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZaoZao")) {
            // The activation result must appear as a ZaoZao log line containing both code:0 and a
            // bid field.
            logged |= item.msg.contains("code:0 ") && item.msg.contains(" bid:");
        }
        assertTrue("activation result logged", logged);

        Intent launch = run.activities.get(0).get().getIntent();
        // Once handled, the launch intent carries flag_uclink_resolved. initSession on it then
        // returns false, so the same link is not opened twice.
        assertTrue(launch.getBooleanExtra("flag_uclink_resolved", false));
        assertFalse(Bridge.getInstance().initSession(launch));
        // Other actions, and open_url without a url, open nothing.
        assertTrue(Bridge.getInstance().initSession(intent(new UCLinkBuilder("zaozao", appKey).action("share")
                .appendQueryParameter("url", "zaozao://ProblemPage?id=102").build())));
        // open_url without a url parameter: its return value is not checked, only that no page is
        // added.
        Bridge.getInstance().initSession(intent(new UCLinkBuilder("zaozao", appKey).action("open_url").build()));
        run.settle(500);
        // An unchanged count means neither the share link nor the url-less open_url pushed a page.
        assertEquals(count, pages.getCount());
    }

    @Test
    public void builtLinksParseBack() {
        // The empty path segment is skipped, so biz comes back as "detail/101". The query
        // parameter with an empty name is dropped.
        String link = new UCLinkBuilder("zaozao", appKey).appendPath("detail").appendPath("").appendPath("101")
                .sourcePackage("com.uc.browser").sourceChannel("ch1").backPage("Main").backDescription("返回UC")
                .showBackButton(true).action("open_url").appendQueryParameter("url", "https://app.example/q?id=1")
                .appendQueryParameter("", "dropped").build();
        UCLink parsed = Bridge.getInstance().parseUCLink(intent(link));
        assertEquals("com.uc.browser", parsed.getSrcPackageName());
        assertEquals("ch1", parsed.getSrcChannel());
        assertEquals("Main", parsed.getBackPage());
        assertEquals("返回UC", parsed.getBackDescription());
        assertTrue(parsed.isShowBack());
        assertEquals("detail/101", parsed.getBiz());
        assertEquals("open_url", parsed.getAction().getActionName());
        assertEquals("https://app.example/q?id=1", parsed.getAction().getParameterValue("url"));
        // The source package set through sourcePackage is no action parameter; it is read only
        // through getSrcPackageName.
        assertNull(parsed.getAction().getParameterValue("src_pkg"));

        assertFalse(Bridge.getInstance().parseUCLink(intent(new UCLinkBuilder("zaozao", appKey).showBackButton(false).build())).isShowBack());
        // A link built with another key parses to null, an empty scheme makes build return null,
        // and initSession on a null intent returns false.
        assertNull(Bridge.getInstance().parseUCLink(intent(new UCLinkBuilder("zaozao", "other-app").action("open_url").build())));
        assertNull(new UCLinkBuilder("", appKey).build());
        assertFalse(Bridge.getInstance().initSession(null));
    }

    private static Intent intent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }
}
