/*
 * Launches MainActivity through AppRun and sends PageRouter calls by name, URI and Bundle. After
 * each run.settle it counts the pages in the R.id.sm_page PageContainer against the count at
 * launch. Page parameters are read from private fields of the top page by reflection. The second
 * test checks that a call from another thread runs only on the UI thread, and that calls made with
 * no listener wait until startHome() and then run in order, once.
 */
package com.cyrano.client.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.cyrano.client.weex.page.WeexPage;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.page.AnswerDetailPage;
import com.cyrano.zaozao.page.ProblemPage;
import com.cyrano.zaozao.page.WebPage;
import com.cyrano.zaozao.page.ZaoWeexActivity;
import com.prilazo.fastpager.PageContainer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** PageRouter's rules as MainActivity's page stack receives them (the https and launch-link cases are in other tests). */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses. That is why bundleUrl
     * is read through WeexPage rather than ZaoWeexActivity.
     */
    private static Object field(Object page, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(page);
    }

    @Test
    public void namesAndUrisReachTheirPagesWithTheirParameters() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        PageContainer pages = main.findViewById(R.id.sm_page);
        // Pages already on the stack after launch. Later counts are measured from here.
        int base = pages.getCount();

        // Query parameters become page fields: id goes to questionId and tid goes to
        // targetAnswerId.
        PageRouter.getInstance().openPage("ProblemPage", Uri.parse("?id=101&tid=201"));
        run.settle(1000);
        assertTrue(AppRun.topPage(main) instanceof ProblemPage);
        assertEquals("101", field(AppRun.topPage(main), ProblemPage.class, "questionId"));
        assertEquals("201", field(AppRun.topPage(main), ProblemPage.class, "targetAnswerId"));

        // A uri whose host is no page name: its last path segment names the page.
        PageRouter.getInstance().openUri(Uri.parse("zaozao://open/SolutionPage?id=201"));
        run.settle(1000);
        // The name SolutionPage opens AnswerDetailPage, and its id becomes answerId.
        assertTrue(AppRun.topPage(main) instanceof AnswerDetailPage);
        assertEquals("201", field(AppRun.topPage(main), AnswerDetailPage.class, "answerId"));

        // A registered bundle name: the arguments become the query of /weex/<name>.
        Bundle args = new Bundle();
        args.putString("uid", "u2");
        PageRouter.getInstance().openWithBundle("Profile", args);
        run.settle(1000);
        assertTrue(AppRun.topPage(main) instanceof ZaoWeexActivity);
        assertEquals("/weex/Profile?uid=u2", field(AppRun.topPage(main), WeexPage.class, "bundleUrl"));

        // Unknown names open nothing.
        PageRouter.getInstance().open("NoSuchPage");
        PageRouter.getInstance().openUri(Uri.parse("zaozao://nowhere/either?id=1"));
        run.settle(500);
        // The three pages opened above are the only additions. Neither unknown call added a page.
        assertEquals(base + 3, pages.getCount());
    }

    @Test
    public void callsWaitForTheUiThreadAndForHome() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = (MainActivity) run.launch(null);
        PageContainer pages = main.findViewById(R.id.sm_page);
        int base = pages.getCount();

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                PageRouter.getInstance().open("ProblemPage", Uri.parse("?id=102"));
            }
        });
        worker.start();
        // After join, open() has returned on the worker, so the next check shows it did nothing on
        // that thread.
        worker.join();
        assertEquals("nothing runs on the caller's thread", base, pages.getCount());
        // Settling runs the work that was posted to the UI thread, and only then does the page
        // appear.
        run.settle(1000);
        assertEquals(base + 1, pages.getCount());
        assertEquals("102", field(AppRun.topPage(main), ProblemPage.class, "questionId"));

        // No listener (as before MainActivity is up): calls are kept, in order, until startHome().
        PageRouter.getInstance().setListener(null);
        PageRouter.getInstance().open("ProblemPage", Uri.parse("?id=103"));
        // An https URI opens a WebPage, as the top-page check further down shows.
        PageRouter.getInstance().openUri(Uri.parse("https://portal.example/protocol/info?id=2"));
        run.settle(500);
        // Setting the listener back alone does not flush the waiting calls; the count stays at
        // base + 1.
        PageRouter.getInstance().setListener(main);
        run.settle(500);
        assertEquals(base + 1, pages.getCount());
        // startHome runs the two waiting calls in order. The ProblemPage for 103 sits at base + 1
        // and the WebPage ends up on top.
        PageRouter.getInstance().startHome();
        run.settle(1000);
        assertEquals(base + 3, pages.getCount());
        assertEquals("103", field(pages.getPage(base + 1), ProblemPage.class, "questionId"));
        assertTrue(AppRun.topPage(main) instanceof WebPage);
        // A second startHome opens nothing, so the waiting calls ran only once.
        PageRouter.getInstance().startHome();
        run.settle(500);
        assertEquals(base + 3, pages.getCount());
    }
}
