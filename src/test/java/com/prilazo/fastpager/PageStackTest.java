/*
 * Checks PageContainer, the main screen's page stack, using a Page subclass that logs lifecycle
 * calls into the shared static calls list and takes its confirmExit answer from its keep flag. The
 * first test pushes pages and closes the top one with a result. It closes pages with closePage,
 * finishPage and goBack, and shows a back press being held by a page that confirms exit. It also
 * passes an activity result to the top page, then backs out until the activity finishes. The
 * second test destroys the activity and expects every pushed page to be torn down.
 */
package com.prilazo.fastpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The page stack of the main screen: start, back, the close forms, results to the page below, teardown. */
@RunWith(RobolectricTestRunner.class)
public class PageStackTest {
    /**
     * Static, so that pages created by the container can log into it; each test clears it before
     * the calls it checks.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Page extends BaseWebPage {
        boolean keep;

        @Override
        public void onCreate(Bundle args) {
            super.onCreate(args);
            setContentView(android.R.layout.simple_list_item_1);
            keep = args.getBoolean("keep");
            calls.add("create " + args.getString("n"));
        }

        @Override
        public boolean confirmExit() {
            // Returning true keeps the page on a back press.
            return keep;
        }

        @Override
        public void onPageResult(int resultCode, Intent data) {
            calls.add("result " + resultCode + " " + (data == null ? null : data.getStringExtra("v")));
        }

        @Override
        public void onPageDestroy() {
            calls.add("pageDestroy");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private static Page open(PageContainer stack, String n, boolean keep) {
        Bundle args = new Bundle();
        args.putString("n", n);
        args.putBoolean("keep", keep);
        stack.startPage(Page.class, args);
        // The page just started is the top one, at index count - 1.
        return (Page) stack.getPage(stack.getCount() - 1);
    }

    @Test
    public void closeFormsResultsAndBack() {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        PageContainer stack = (PageContainer) main.findViewById(R.id.sm_page);
        // The main screen starts with one page of its own; clearing calls keeps that page's
        // creation out of the log.
        assertEquals(1, stack.getCount());
        calls.clear();

        Page a = open(stack, "a", false);
        Page b = open(stack, "b", false);
        Intent data = new Intent().putExtra("v", "x");
        b.setResult(7, data);
        // setResult closes b: the log shows b's pageDestroy and destroy before a, the page below,
        // gets result 7 with extra x.
        assertEquals("[create a, create b, pageDestroy, destroy, result 7 x]", calls.toString());

        open(stack, "c", false).closePage();
        open(stack, "d", false).finishPage();
        open(stack, "e", false).goBack();
        // Each close form removed its page, leaving the first page and a, hence 2.
        assertEquals(2, stack.getCount());

        Page kept = open(stack, "f", true);
        // f's confirmExit returns true, so back leaves f on top; once keep is false, back removes
        // it and a is on top.
        main.onBackPressed();
        assertEquals(kept, stack.getPage(stack.getCount() - 1));
        kept.keep = false;
        main.onBackPressed();
        assertEquals(a, stack.getPage(stack.getCount() - 1));

        calls.clear();
        main.startActivityForResult(new Intent(Intent.ACTION_PICK), 5);
        Shadows.shadowOf(main).receiveResult(new Intent(Intent.ACTION_PICK), Activity.RESULT_OK, data);
        // The log shows 5, the request code, in onPageResult's resultCode position, with the extra
        // x from data.
        assertEquals("[result 5 x]", calls.toString());

        main.onBackPressed();
        assertEquals(1, stack.getCount());
        main.onBackPressed();
        // Back on the last remaining page finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void activityDestroyTearsDownEveryPage() {
        AppRun run = new AppRun();
        run.launch(null);
        PageContainer stack = (PageContainer) run.top().findViewById(R.id.sm_page);
        open(stack, "a", false);
        calls.clear();
        // Closing the run destroys the activity; only page a is a Page, so the log holds its
        // pageDestroy and destroy alone, and the stack is left empty.
        run.close(true);
        assertEquals("[pageDestroy, destroy]", calls.toString());
        assertFalse(stack.getCount() > 0);
    }
}
