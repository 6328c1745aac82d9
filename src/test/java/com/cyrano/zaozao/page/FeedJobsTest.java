/*
 * Starts the app and checks the home tab's feed by reaching private fields through reflection,
 * since tabs, lists, timers and listeners are not public. The test server can fail the next
 * request to a path or forget what it has delivered, which lets a test force reload views and
 * retry footers or make a refresh find new rows. Rows are read by binding fresh view holders, so
 * even off-screen rows can be searched by text. Interactions go through clicks, the refresh
 * listener or direct pager calls, each followed by settle so that loads and events finish.
 */
package com.cyrano.zaozao.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.client.event.EventBus;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.video.VideoPageListener;
import com.cyrano.zaozao.widget.banner.Banner;
import com.prilazo.fastpager.BasePage;
import com.prilazo.fastpager.PageContainer;
import com.ut.mini.UTAnalytics;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed of the home tab (FeedPage, FeedTabPage, FeedAdapter, Banner) as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * Replaced before every test so that each launch starts from a new AppRun.
     */
    private AppRun run;
    private Activity main;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void fresh() throws Exception {
        // Clears the server's record of delivered items, so the first load of every test gets full
        // content.
        AppRun.server.forgetDelivered();
        run = new AppRun();
    }

    @Test
    public void failedTabLoadShowsReloadAndReloadBringsOneListPerTab() throws Exception {
        // Only the tab-list request fails, and only once, so the reload that follows succeeds.
        AppRun.server.failNext("/classList/getNewTabList", 1);
        main = run.launch(null);
        Object feed = feedPage();
        View reload = ((View) get(feed, "reloadView")).findViewById(R.id.reload);
        assertTrue(reload.isShown());
        TabLayout tabs = (TabLayout) get(feed, "tabLayout");
        assertEquals(0, tabs.getTabCount());

        reload.performClick();
        run.settle(1500);
        assertFalse(reload.isShown());
        // After reload there are three tabs, with one list page per tab; only the first loads at
        // once and the second stays empty until it is selected.
        assertEquals(3, tabs.getTabCount());
        assertEquals("科技", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_text)).getText());
        assertEquals(3, feedPages().size());
        assertEquals("1", get(feedPages().get(0), "tabId"));
        assertTrue(list(0).getAdapter().getItemCount() > 0);
        assertEquals(0, list(1).getAdapter().getItemCount());

        tabs.getTabAt(1).select();
        run.settle(1500);
        RecyclerView second = list(1);
        assertTrue(second.getAdapter().getItemCount() > 0);
        // A negative position means the text is on no row of that list.
        assertTrue(position(second, "科学小课堂") < 0); // tab 1's topic is not in tab 2
        assertTrue(position(second, "为什么天空是蓝色的？") > 0);
    }

    @Test
    public void rowsHeaderFooterLoadMoreRefreshTipAndTipRow() throws Exception {
        main = run.launch(null);
        RecyclerView rv = list(0);
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        View header = rv.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(header instanceof Banner);
        assertTrue(text(header).contains("凿凿周刊"));
        assertTrue(position(rv, "手机拍视频怎样才能更稳？") > 0);
        assertTrue(position(rv, "科学小课堂") > 0);
        assertTrue(position(rv, "和陈博士聊聊物理") > 0);
        // The empty text matches a row with no visible text, which is the banner row showing only
        // its picture.
        assertTrue(position(rv, "") > 0); // the banner row: its picture alone
        // a first load that is asked for twice (resume and Event 17) gave a tip row at once
        assertTrue(position(rv, "上次看到这里，点击刷新") < 0);
        // The last row is the footer; binding it reads its text even when it is off-screen.
        String footer = text(bind(rv, adapter.getItemCount() - 1));
        assertEquals("正在加载…", footer);

        int before = adapter.getItemCount();
        // Clicking the footer loads more, and the footer moves down with the same text and no tip
        // row added.
        click(rv, before - 1);
        run.settle(1500);
        assertTrue(adapter.getItemCount() > before);
        assertEquals(footer, text(bind(rv, adapter.getItemCount() - 1)));
        assertTrue(position(rv, "上次看到这里，点击刷新") < 0);

        // Pulls up to six times until the server has nothing new, so the next pull must change
        // nothing.
        for (int i = 0; i < 6 && !"没有最新内容了".equals(tip()); i++) {
            pull(rv);
        }
        before = adapter.getItemCount();
        pull(rv);
        assertEquals("没有最新内容了", tip());
        assertEquals(before, adapter.getItemCount());

        // Once the delivered record is cleared, the pull gets new rows plus one tip row.
        AppRun.server.forgetDelivered();
        pull(rv);
        // For example, 20 rows before and 26 after gives found 5, and the tip row sits at 6, below
        // the header and the five new rows.
        int found = adapter.getItemCount() - before - 1;
        assertTrue(found > 0);
        assertEquals("为你找到" + found + "条新的内容", tip());
        int tipRow = position(rv, "上次看到这里，点击刷新");
        assertEquals(1 + found, tipRow);

        before = adapter.getItemCount();
        click(rv, tipRow);
        run.settle(1500);
        int again = "没有最新内容了".equals(tip()) ? 0 : Integer.parseInt(tip().replaceAll("\\D", ""));
        // The tip row goes away, and any new rows come with a fresh tip row; with 26 rows, again 0
        // leaves 25 and again 3 gives 29.
        assertEquals(before - 1 + (again == 0 ? 0 : again + 1), adapter.getItemCount());

        // rows below the removed tip still open their own item
        int last = adapter.getItemCount() - 2;
        String row = text(bind(rv, last));
        click(rv, last);
        run.settle(1000);
        Object page = AppRun.topPage(main);
        assertTrue(page instanceof ProblemPage);
        String[] titles = {"101", "为什么天空是蓝色的？", "102", "在家怎样做一杯好喝的手冲咖啡？", "103", "手机拍视频怎样才能更稳？"};
        String id = (String) get(page, "questionId");
        // The pairs map question ids to titles; the opened page's id must match the title on the
        // clicked row.
        for (int i = 0; i < titles.length; i += 2) {
            if (titles[i].equals(id)) {
                assertTrue(row, row.contains(titles[i + 1]));
            }
        }
    }

    @Test
    public void failedFeedLoadsShowReloadOrRetryFooter() throws Exception {
        AppRun.server.failNext("/home/getNewRecommendList", 1);
        main = run.launch(null);
        RecyclerView rv = list(0);
        // The load failure shows the tab page's own reload view, not the one for the tab list.
        View reload = ((BasePage) feedPages().get(0)).findViewById(R.id.reload);
        assertTrue(reload.isShown());
        assertEquals(0, rv.getAdapter().getItemCount());
        reload.performClick();
        run.settle(1500);
        assertFalse(reload.isShown());
        int before = rv.getAdapter().getItemCount();
        assertTrue(before > 0);

        AppRun.server.failNext("/home/getNewRecommendList", 1);
        // A failed load-more turns the footer into the retry text and adds no rows; clicking it
        // again loads.
        click(rv, before - 1);
        run.settle(1000);
        assertEquals("加载失败，点击重试", text(bind(rv, before - 1)));
        assertEquals(before, rv.getAdapter().getItemCount());
        click(rv, before - 1);
        run.settle(1000);
        assertTrue(rv.getAdapter().getItemCount() > before);
        assertEquals("正在加载…", text(bind(rv, rv.getAdapter().getItemCount() - 1)));
    }

    @Test
    public void tappingRowsOpensTheirPages() throws Exception {
        main = run.launch(null);
        RecyclerView rv = list(0);

        click(rv, position(rv, "在家怎样做一杯好喝的手冲咖啡？"));
        Object page = AppRun.topPage(main);
        assertTrue(page instanceof ProblemPage);
        assertEquals("102", get(page, "questionId"));
        // Rows from an answer carry a non-empty target answer id into the question page.
        assertFalse(((String) get(page, "targetAnswerId")).isEmpty());
        back();

        click(rv, position(rv, "科学小课堂"));
        page = AppRun.topPage(main);
        // Topic and chat rows open Weex pages whose bundle name and parameter come from the row.
        assertEquals("TopicDetail", get(page, "bundleName"));
        assertEquals("t1", get(page, "pageParam"));
        back();

        click(rv, position(rv, "和陈博士聊聊物理"));
        page = AppRun.topPage(main);
        assertEquals("Chat", get(page, "bundleName"));
        assertEquals("9001", get(page, "pageParam"));
        back();

        click(rv, position(rv, ""));
        page = AppRun.topPage(main);
        assertTrue(page instanceof WebPage);
        assertEquals("https://portal.example/protocol/info?id=1", get(page, "mUrl"));
        back();

        int question = position(rv, "把身体当稳定器");
        // The video row is found by its play text and must not be the question row with the same
        // subject.
        int video = position(rv, "播放");
        assertTrue(rows(rv), video > 0 && video != question);
        click(rv, video);
        assertTrue(AppRun.topPage(main) instanceof VidePlacePage);
    }

    @Test
    public void scrollingSwapsHomeIconAndHomeTabTapRefreshes() throws Exception {
        main = run.launch(null);
        RecyclerView rv = list(0);
        ImageView icon = homeTab().getCustomView().findViewById(R.id.tab_icon);
        assertTrue(shows(icon, R.drawable.tab_home_selector));

        int before = rv.getAdapter().getItemCount();
        rv.smoothScrollToPosition(before - 1);
        run.settle(3000);
        // Scrolling deep swaps the home icon, and reaching the end of the list triggers load-more.
        assertTrue(shows(icon, R.drawable.rocket_icon)); // Event 7 (1)
        assertTrue(rv.getAdapter().getItemCount() > before); // the end of the list loads more

        homeTab().getCustomView().performClick(); // Event 9: back to the top, refresh, home icon
        run.settle(1500);
        assertEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(shows(icon, R.drawable.tab_home_selector));
        // Everything was already delivered, so the refresh that tapping home brings finds nothing
        // new.
        assertEquals("没有最新内容了", tip());

        AppRun.server.forgetDelivered();
        before = rv.getAdapter().getItemCount();
        // Now the icon is back, so the tap only refreshes, and the forgotten deliveries make it
        // find rows.
        homeTab().getCustomView().performClick(); // Event 8: refresh
        run.settle(1500);
        assertTrue(tip().startsWith("为你找到"));
        assertTrue(rv.getAdapter().getItemCount() > before);
    }

    @Test
    public void signedInPollsForMessagesUntilSignOut() throws Exception {
        main = run.launch(null);
        String[] tokens = AppRun.server.signIn("feedreader");
        AppRun.server.addNotice(AppRun.server.ucidOf(tokens[0]), "你的问题有了新回答");
        View dot = main.findViewById(R.id.msg_dot);
        Object feed = feedPage();
        // No poll timer runs before sign-in.
        assertNull(get(feed, "msgTimer"));

        UserManager.login(tokens[0], tokens[1]);
        run.settle(1000);
        assertTrue(get(feed, "msgTimer") != null);
        // A real sleep is needed because the check runs on the timer's thread, which settle does
        // not advance.
        Thread.sleep(3500); // the first check runs on the timer's thread 3 s after sign-in
        for (int i = 0; i < 20 && !dot.isShown(); i++) {
            run.settle(200);
        }
        assertTrue(dot.isShown());

        UserManager.logout();
        run.settle(500);
        // Sign-out hides the dot and drops the timer.
        assertFalse(dot.isShown());
        assertNull(get(feed, "msgTimer"));
    }

    @Test
    public void videoStreamPlaysOnlyTheShownVideoAndStandsWithoutOne() throws Exception {
        main = run.launch(null);
        run.network(ConnectivityManager.TYPE_WIFI);
        RecyclerView rv = list(0);
        click(rv, position(rv, "播放"));
        run.settle(2000);
        RecyclerView videos = AppRun.topPage(main).findViewById(R.id.player);
        assertTrue(videos.getAdapter().getItemCount() > 1);
        // the user swipes to the next video and straight back before either source lookup returns
        int start = UTAnalytics.getInstance().getDefaultTracker().getSentHits().size();
        VideoPageListener pager = (VideoPageListener) get(videos.getLayoutManager(), "pageListener");
        // Selecting page 1 and going back to 0 before the source lookups return must end with just
        // one play.
        pager.onPageSelected(1, false);
        pager.onPageSelected(0, false);
        run.settle(2000);
        int plays = 0;
        for (Map<String, String> hit : AppRun.hitsSince(start)) {
            plays += hit.containsValue("Videoplay_Click") ? 1 : 0;
        }
        assertEquals("only the shown video plays", 1, plays);

        // opened with no video: a network change leaves the empty stream as it is
        PageRouter.getInstance().openPage("VidePlace", new Bundle());
        run.settle(1000);
        // With an empty bundle there are no videos, and the network change must leave the page
        // open.
        run.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(AppRun.topPage(main) instanceof VidePlacePage);
    }

    @Test
    public void closedFeedStopsPollingAndListening() throws Exception {
        main = run.launch(null);
        String[] tokens = AppRun.server.signIn("feedcloser");
        UserManager.login(tokens[0], tokens[1]);
        run.settle(1000);
        Object feed = feedPage();
        Object tab = feedPages().get(0);
        assertTrue(get(feed, "msgTimer") != null);
        // Closing the app stops the poll and removes the first tab from the event bus listeners.
        run.close(true);
        assertNull("polling stopped", get(feed, "msgTimer"));
        assertFalse("no events reach the closed tab", ((List<?>) get(EventBus.getInstance(), "listeners")).contains(tab));
    }

    // ---------- driving the feed ----------

    private Object feedPage() throws Exception {
        // The home page is page 0 of the main container, and the feed is the first page inside its
        // own container.
        Object home = ((PageContainer) main.findViewById(R.id.sm_page)).getPage(0);
        return ((List<?>) get(get(home, "pageContainer"), "pages")).get(0);
    }

    private List<?> feedPages() throws Exception {
        // One list page for each tab, in tab order.
        return (List<?>) get(get(feedPage(), "viewContainer"), "pages");
    }

    private RecyclerView list(int tab) throws Exception {
        return ((BasePage) feedPages().get(tab)).findViewById(R.id.recyclerView);
    }

    private TabLayout.Tab homeTab() throws Exception {
        Object home = ((PageContainer) main.findViewById(R.id.sm_page)).getPage(0);
        return ((TabLayout) get(home, "tabLayout")).getTabAt(0);
    }

    private void back() {
        main.onBackPressed();
        run.settle(1000);
    }

    private String tip() throws Exception {
        return ((TextView) ((BasePage) feedPages().get(0)).findViewById(R.id.refresh_tips)).getText().toString();
    }

    /** The user's pull: SwipeRefreshLayout hands it to its listener. */
    private void pull(RecyclerView rv) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) get(rv.getParent(), "mListener")).onRefresh();
        run.settle(1500);
    }

    private void click(RecyclerView rv, int position) {
        // Scrolls first so the row is laid out; the holder lookup only finds rows that are laid
        // out.
        rv.scrollToPosition(position);
        run.settle(300);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        run.settle(1000);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A new holder is created and bound apart from the list's layout, so a row's content can
        // be read at any position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first row (after the header) whose text contains the given text; "" finds a row without text. */
    private static int position(RecyclerView rv, String part) {
        // Searches rows 1 to count minus two, skipping the header and the footer; returns -1 when
        // nothing matches.
        for (int i = 1; i < rv.getAdapter().getItemCount() - 1; i++) {
            String text = text(bind(rv, i));
            if (part.isEmpty() ? text.isEmpty() : text.contains(part)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists every row with its text, used as the failure message when a row is not found.
     */
    private static String rows(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.append(i).append(": ").append(text(bind(rv, i))).append('\n');
        }
        return out.toString();
    }

    private static String text(View view) {
        // Hidden views count as empty, and child texts join without separators.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private boolean shows(ImageView icon, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so this tells which
        // icon is set.
        return icon.getDrawable().getConstantState() == main.getResources().getDrawable(drawable).getConstantState();
    }

    private static Object get(Object target, String name) throws Exception {
        // Walks up the class chain, so a private field declared in a superclass is still found;
        // the first match up the chain wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
