/*
 * Robolectric tests that drive the question page (ProblemPage), the answer detail page and the
 * similar-answers page the way a user would. Each test launches the app against the shared test
 * server through AppRun, clicks or pulls views, and calls run.settle so that queued work and
 * server replies finish before it asserts. The asserts check view text and visibility, the HTML
 * last loaded into web views, the server's stored state, and the events AppRun records. The server
 * starts once for the class, and each test gets a fresh AppRun, a fresh main activity and a fresh
 * event recorder in start().
 */
package com.cyrano.zaozao.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrano.client.event.Event;
import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.weex.component.navigator.NavigatorModule;
import com.cyrano.socialsdk.SdkCore;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.api.ResponseParser;
import com.cyrano.zaozao.response.QuestionDetailHandler;
import com.cyrano.zaozao.user.UserManager;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The question page, answer detail, similar answers, and the view/login scores and survey. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
    /**
     * Recorder taken after launch. Tests read the latest event of a code with last(code), and
     * clear got so that only events after that point count.
     */
    private AppRun.Events events;
    private AppRun run;
    private Activity main;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void start() {
        // A new AppRun for every test. launch(null) must land on MainActivity, and events is
        // fetched after the launch.
        run = new AppRun();
        main = run.launch(null);
        assertTrue(main instanceof MainActivity);
        events = AppRun.events();
    }

    @After
    public void stop() {
        // Turns off the campaign flag that surveyOnTenthVisitWhenCampaignIsOn switches on, so it
        // does not carry into other tests.
        AppRun.server.setActive(false);
    }

    @Test
    public void questionFromFeedShowsAnswersPagesAndRecommends() {
        // the feed's question with a video answer
        RecyclerView feed = findText(main.getWindow().getDecorView(), "手机拍视频怎样才能更稳？", RecyclerView.class);
        // On failure, the message holds the whole screen's text.
        assertNotNull(AppRun.screenText(main), feed);
        View row = null;
        // Tries feed positions 0 through 7, settling after each scroll so rows are bound. A match
        // needs both the title and the answer marker, so a row carrying only the title is skipped.
        // The last matching visible child wins, and the loop ends once row is set.
        for (int p = 0; row == null && p < 8; p++) {
            feed.scrollToPosition(p);
            run.settle(200);
            for (int i = 0; i < feed.getChildCount(); i++) {
                String words = AppRun.text(feed.getChildAt(i));
                if (words.contains("手机拍视频怎样才能更稳？") && words.contains("回答")) {
                    row = feed.getChildAt(i);
                }
            }
        }
        row.performClick();
        run.settle(3000);
        View v = AppRun.topPage(main).getContentView();
        assertTrue(AppRun.text(v), AppRun.topPage(main) instanceof ProblemPage);
        // Reads the HTML last loaded into wv_answer; the video answer's markup must carry the
        // openVideo hook and its poster image.
        String video = html(v, R.id.wv_answer);
        assertTrue(video, video.contains("openVideo") && video.contains("poster1.png"));
        // a recommended question opens its own page
        assertTrue(clickText(v.findViewById(R.id.list_reading), "为什么天空是蓝色的？"));
        run.settle(2000);
        ProblemPage page = (ProblemPage) AppRun.topPage(main);
        v = page.getContentView();
        // the featured answer opened, its HTML shown; the opinion 202 waits behind next
        assertTrue(html(v, R.id.wv_basic_answer).contains("蓝光"));
        // The count line covers both answers. rl_opinion stays hidden while the featured answer is
        // shown.
        assertEquals("该问题有2个回答", ((TextView) v.findViewById(R.id.tv_opinion_nums)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.rl_opinion).getVisibility());
        // Next moves to the opinion. The author name, the answer HTML and the recommendation list
        // all change with it.
        v.findViewById(R.id.btn_next).performClick();
        run.settle(500);
        assertEquals("陈博士", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(html(v, R.id.wv_answer).contains("紫光"));
        assertTrue(AppRun.text(v.findViewById(R.id.list_reading)).contains("在家怎样做一杯好喝的手冲咖啡？"));
        // pulling down goes back to the featured answer, pulling up forward again
        pull(v, 700);
        assertEquals(View.GONE, v.findViewById(R.id.rl_opinion).getVisibility());
        pull(v, -700);
        // A negative dy moves the finger upward, which brings the opinion back.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_opinion).getVisibility());
    }

    @Test
    public void votesFavouriteFollowAndSignedOutGates() throws Exception {
        // Type 0 is stored as the featured answer and type 1 as the opinion. Passing the opinion's
        // id as tid opens the page on that answer.
        String q = AppRun.server.addQuestion("u2", "投票测试问题");
        String featured = AppRun.server.addAnswer(q, null, 0, "u1", "基础答案", "<p>基础</p>");
        String opinion = AppRun.server.addAnswer(q, null, 1, "u3", "一个观点", "<p>观点内容</p>");
        openQuestion(q, opinion);
        View v = AppRun.topPage(main).getContentView();
        // The gate checks below rely on starting signed out.
        assertFalse(UserManager.hasTokens());
        // signed out: like opens Login
        v.findViewById(R.id.iv_like).performClick();
        run.settle(500);
        // While signed out, a like routes to the Weex login page. Closing it returns to the
        // question page, and v stays attached.
        assertEquals("ZaoWeexActivity", AppRun.topPage(main).getClass().getSimpleName());
        PageRouter.getInstance().closeCurrentPage();
        run.settle(500);

        String[] tokens = signIn("voter");
        // ucidOf maps the session token to the user id that the server's lookups use.
        String me = AppRun.server.ucidOf(tokens[0]);
        v.findViewById(R.id.iv_like).performClick();
        run.settle(800);
        assertEquals("1", ((TextView) v.findViewById(R.id.tv_like)).getText().toString());
        // undo, then dislike with a reason carrying URL characters
        v.findViewById(R.id.iv_like).performClick();
        run.settle(800);
        v.findViewById(R.id.iv_dislike).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText("不对 & #1 100%");
        dialog.findViewById(R.id.send).performClick();
        run.settle(800);
        assertEquals("不对 & #1 100%", AppRun.server.dislikeReason(opinion, me));
        assertEquals("1", ((TextView) v.findViewById(R.id.tv_dislike)).getText().toString());

        // follow the author: the next read says followed
        v.findViewById(R.id.btn_follow).performClick();
        run.settle(800);
        assertEquals("已关注", ((TextView) v.findViewById(R.id.btn_follow)).getText().toString());

        // favourite from the menu: server state and Event 0 for the Weex pages
        v.findViewById(R.id.iv_menu).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_favourite).performClick();
        run.settle(800);
        // Event code 0 carries a map whose id is the question and whose state is 1 for a favourite
        // that was added.
        Event fav = events.last(0);
        assertEquals(q, ((Map<?, ?>) fav.getObject()).get("id"));
        assertEquals(1, ((Map<?, ?>) fav.getObject()).get("state"));

        // Reopening reads the follow state fresh from the server.
        openQuestion(q, opinion);
        View again = AppRun.topPage(main).getContentView();
        assertEquals("已关注", ((TextView) again.findViewById(R.id.btn_follow)).getText().toString());

        // the session ends on the server: taking back the dislike is rolled back and ret 2002 opens Login
        SdkCore.logout(tokens[0], tokens[1]);
        run.settle(800);
        // a failed favourite is rolled back too
        again.findViewById(R.id.iv_menu).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView favourite = (TextView) menu.getContentView().findViewById(R.id.tv_favourite);
        // With the session ended, the favourite request fails and the login page opens. After
        // closing it, reopening the menu shows the item clickable again with the collect_icon_hi
        // drawable, which is the rolled-back state.
        favourite.performClick();
        run.settle(800);
        assertEquals("ZaoWeexActivity", AppRun.topPage(main).getClass().getSimpleName());
        PageRouter.getInstance().closeCurrentPage();
        run.settle(500);
        again.findViewById(R.id.iv_menu).performClick();
        assertTrue(favourite.isClickable());
        assertEquals(R.drawable.collect_icon_hi, Shadows.shadowOf(favourite.getCompoundDrawables()[0]).getCreatedFromResId());
        // Taking back the dislike changes the count at once, before any settle; for example, 1
        // drops to 0. After the failing reply settles, the count returns to 1 and the login page
        // is on top.
        String before = ((TextView) again.findViewById(R.id.tv_dislike)).getText().toString();
        again.findViewById(R.id.iv_dislike).performClick();
        assertEquals(String.valueOf(Integer.parseInt(before) - 1), ((TextView) again.findViewById(R.id.tv_dislike)).getText().toString());
        run.settle(800);
        assertEquals(before, ((TextView) again.findViewById(R.id.tv_dislike)).getText().toString());
        assertEquals("ZaoWeexActivity", AppRun.topPage(main).getClass().getSimpleName());
    }

    @Test
    public void answerActionsOpenEditorProfileReferencesAndShare() throws Exception {
        String q = AppRun.server.addQuestion("u2", "动作测试问题");
        JSONArray refs = new JSONArray().put(new JSONObject().put("reference_title", "参考一").put("reference_url", "baike.example/honey"));
        String opinion = AppRun.server.addAnswer(q, null, 1, "u3", "有参考的观点", "<p>观点</p>", refs);
        signIn("actor");
        openQuestion(q, opinion);
        // Each pair names a view id and the page class it must open. Ids are resolved by name at
        // run time, and each page is closed before the next click so every click starts from the
        // question page.
        String[][] actions = {{"btn_pk", "AnswerEditPage"}, {"btn_answer", "AnswerEditPage"}, {"iv_avatar", "ZaoWeexActivity"}};
        for (String[] action : actions) {
            int id = main.getResources().getIdentifier(action[0], "id", main.getPackageName());
            AppRun.topPage(main).getContentView().findViewById(id).performClick();
            run.settle(1000);
            // The message is the view id name, so a failure shows which action opened the wrong
            // page.
            assertEquals(action[0], action[1], AppRun.topPage(main).getClass().getSimpleName());
            PageRouter.getInstance().closeCurrentPage();
            run.settle(800);
        }
        // The previous dialog is kept so that the share dialog is proven to be new, not one left
        // over.
        Dialog before = ShadowDialog.getLatestDialog();
        AppRun.topPage(main).getContentView().findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());

        TextView reference = (TextView) AppRun.topPage(main).getContentView().findViewById(R.id.tv_reference);
        assertEquals("参考资料", reference.getText().toString());
        reference.performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The adapter builds row 0 directly, so the test does not depend on the list having been
        // laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("参考一", AppRun.text(row).trim());
        row.performClick();
        run.settle(800);
        assertEquals("WebPage", AppRun.topPage(main).getClass().getSimpleName());
        WebView web = (WebView) AppRun.topPage(main).getContentView().findViewById(R.id.web_view);
        assertEquals(ServerSetting.rewrite("http://baike.example/honey"), Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void answerDetailShowsAuditStateReferencesFollowAndTitleOnScroll() throws Exception {
        String[] tokens = signIn("author");
        String me = AppRun.server.ucidOf(tokens[0]);
        // The new answer belongs to the signed-in user. Review state 2 with a reason makes the
        // detail page show the reason block.
        String mine = AppRun.server.addAnswer("102", null, 1, me, "我的回答", "<p>先磨豆</p>");
        AppRun.server.reviewAnswer(mine, 2, "内容不完整");
        // navigate opens the page the way a Weex page opens a link, through the navigator module.
        navigate("zaozao://SolutionPage?id=" + mine);
        View v = AppRun.topPage(main).getContentView();
        assertTrue(AppRun.text(v), AppRun.text(v).contains("原因：内容不完整"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.reason_view).getVisibility());
        // sub_title starts with the title of question 102, which the answer belongs to.
        assertTrue(((TextView) v.findViewById(R.id.sub_title)).getText().toString().startsWith("在家怎样做一杯好喝的手冲咖啡？"));

        // Answer 201 was not given a review reason, so reason_view is hidden.
        navigate("zaozao://SolutionPage?id=201");
        v = AppRun.topPage(main).getContentView();
        assertEquals("凿凿小编", ((TextView) v.findViewById(R.id.nickname)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.reason_view).getVisibility());
        assertTrue(((TextView) v.findViewById(R.id.time)).getText().toString().startsWith("回答更新于"));
        View title = v.findViewById(R.id.title_view).findViewById(R.id.title);
        // The title in the title bar stays invisible until the content has scrolled far enough.
        assertEquals(View.INVISIBLE, title.getVisibility());
        // the rendered HTML's height, which the stand-in web view does not have
        v.findViewById(R.id.web_view).setMinimumHeight(3000);
        run.settle(300);
        // 2000 of the 3000 pixels given above is far enough down that the title is shown.
        v.findViewById(R.id.scroll_view).scrollTo(0, 2000);
        run.settle(300);
        assertEquals(View.VISIBLE, title.getVisibility());

        TextView follow = (TextView) v.findViewById(R.id.follow);
        follow.performClick();
        run.settle(800);
        // Right after the tap the label reads as the undo action. A fresh load of the same answer
        // shows the followed label instead.
        assertEquals("取消关注", follow.getText().toString());
        navigate("zaozao://SolutionPage?id=201");
        assertEquals("已关注", ((TextView) AppRun.topPage(main).getContentView().findViewById(R.id.follow)).getText().toString());

        AppRun.topPage(main).getContentView().findViewById(R.id.reference).performClick();
        ListView refs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        View row = refs.getAdapter().getView(0, null, refs);
        assertEquals("瑞利散射", AppRun.text(row).trim());
        row.performClick();
        run.settle(800);
        assertEquals("WebPage", AppRun.topPage(main).getClass().getSimpleName());
    }

    @Test
    public void similarAnswersPageAtTheEndAndReloadAfterFailure() throws Exception {
        String q = AppRun.server.addQuestion("u2", "相似观点测试");
        String opinion = AppRun.server.addAnswer(q, null, 1, "u3", "核心观点", "<p>核心</p>");
        // Twelve similar answers (type 3) hang off the opinion. Their authors cycle through u1 to
        // u4: i = 1 gives u2, and i = 4 gives u1.
        for (int i = 1; i <= 12; i++) {
            AppRun.server.addAnswer(q, opinion, 3, "u" + (1 + i % 4), "相似" + i, "<p>相似内容" + i + "</p>");
        }
        openQuestion(q, opinion);
        TextView similar = (TextView) AppRun.topPage(main).getContentView().findViewById(R.id.tv_similar);
        assertEquals("相似观点", similar.getText().toString());
        // Taking the opinion down before the click makes the similar page's request fail. The
        // header still reads 12 while the reload view shows.
        AppRun.server.reviewAnswer(opinion, 2, "下架");
        similar.performClick();
        run.settle(1000);
        SimilarAnswerPage page = (SimilarAnswerPage) AppRun.topPage(main);
        View v = page.getContentView();
        assertEquals("以下12个答案的核心观点", ((TextView) v.findViewById(R.id.header)).getText().toString());
        View reload = v.findViewById(R.id.reload_view).findViewById(R.id.reload);
        assertEquals(View.VISIBLE, reload.getVisibility());

        // Restoring review state 1 lets the reload succeed.
        AppRun.server.reviewAnswer(opinion, 1, null);
        reload.performClick();
        run.settle(1000);
        ListView list = (ListView) v.findViewById(R.id.list_view);
        // Selecting the last item, twice with a settle after each, pulls in further pages until
        // the list is complete. The adapter then holds the 12 answers plus one more item, and
        // nomore is shown.
        list.setSelection(list.getAdapter().getCount() - 1);
        run.settle(1000);
        list.setSelection(list.getAdapter().getCount() - 1);
        run.settle(1000);
        assertEquals(12, list.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.nomore).getVisibility());
    }

    @Test
    public void viewScoreOnFifthDistinctQuestion() throws Exception {
        String[] tokens = signIn("reader");
        String me = AppRun.server.ucidOf(tokens[0]);
        // The score is read before any visits, so the +20 below is measured against it.
        int score = AppRun.server.getUser(me).getInt("score");
        events.got.clear();
        // Question 101 is visited twice but counts once. These are four distinct questions, so no
        // score event (code 6) fires yet.
        for (String id : new String[]{"101", "101", "102", "103", "104"}) {
            openQuestion(id, null);
        }
        assertNull(events.last(6));
        // A fresh question is the fifth distinct one. It triggers the question_view award: a code
        // 6 event, a toast, and 20 more points on the server.
        openQuestion(AppRun.server.addQuestion("u1", "第五个问题"), null);
        assertEquals("question_view", ((Map<?, ?>) events.last(6).getObject()).get("type"));
        assertEquals("浏览内容+20凿贝", AppRun.toast());
        assertEquals(score + 20, AppRun.server.getUser(me).getInt("score"));
    }

    @Test
    public void loginScoreOncePerDayPerUser() throws Exception {
        String first = AppRun.server.ucidOf(signIn("daily1")[0]);
        // Signing in alone fires the login award as a code 6 event and shows its toast.
        assertEquals("login", ((Map<?, ?>) events.last(6).getObject()).get("type"));
        assertEquals("登录成功+5凿贝", AppRun.toast());
        int score = AppRun.server.getUser(first).getInt("score");
        events.got.clear();
        // Pausing and resuming the top activity re-runs the resume path. A second award for the
        // same user on the same day must not happen, so no event fires and the score is unchanged.
        run.activities.get(run.activities.size() - 1).pause().resume();
        run.settle(800);
        assertNull(events.last(6));
        assertEquals(score, AppRun.server.getUser(first).getInt("score"));
        String second = AppRun.server.ucidOf(signIn("daily2")[0]);
        assertNotNull(events.last(6));
        // The second user gets the award too. Their score, less 5, equals 100.
        assertEquals(AppRun.server.getUser(second).getInt("score") - 5, 100);
    }

    @Test
    public void surveyOnTenthVisitWhenCampaignIsOn() throws Exception {
        // The campaign is switched on before a new AppRun is launched, so the app sees it from the
        // start. The AppRun made in start() is replaced.
        AppRun.server.setActive(true);
        run = new AppRun();
        main = run.launch(null);
        signIn("surveyed");
        Dialog before = ShadowDialog.getLatestDialog();
        // Nine visits to the same question bring no new dialog. The tenth brings the survey, and
        // confirming it closes the dialog and opens a WebPage.
        for (int i = 1; i <= 9; i++) {
            openQuestion("104", null);
        }
        assertTrue(ShadowDialog.getLatestDialog() == before);
        openQuestion("104", null);
        Dialog survey = ShadowDialog.getLatestDialog();
        assertTrue(survey != before && survey.isShowing());
        survey.findViewById(R.id.besure).performClick();
        run.settle(800);
        assertFalse(survey.isShowing());
        assertEquals("WebPage", AppRun.topPage(main).getClass().getSimpleName());
    }

    @Test
    public void detailWhoseAnswerListLacksItsListShowsTheFeaturedAnswer() throws Exception {
        openQuestion("101", null);
        ProblemPage page = (ProblemPage) AppRun.topPage(main);
        // Feeds the handler a reply whose normalList is a single object rather than a list, with
        // an empty extList. The page must still render that featured answer.
        new QuestionDetailHandler(page).onSuccess(ResponseParser.parse("{\"status\":0,\"ret\":0,\"error\":\"\",\"data\":{"
                + "\"questionList\":{\"question_id\":\"101\",\"question_title\":\"为什么天空是蓝色的？\"},"
                + "\"normalList\":{\"id\":\"909\",\"answer_title\":\"精选\",\"answer_content\":\"<p>只有精选</p>\"},\"extList\":{}}}"));
        run.settle(1500);
        assertTrue(html(page.getContentView(), R.id.wv_basic_answer).contains("只有精选"));
    }

    // ---------- helpers ----------

    private String[] signIn(String name) throws Exception {
        // The server issues the two tokens, and UserManager.login signs the app in with them. The
        // settle lets the login's follow-up requests finish.
        String[] tokens = AppRun.server.signIn(name);
        UserManager.login(tokens[0], tokens[1]);
        run.settle(1000);
        return tokens;
    }

    private void openQuestion(String id, String answerId) {
        Bundle args = new Bundle();
        args.putString("id", id);
        // A null tid leaves the page to choose which answer to show.
        args.putString("tid", answerId);
        PageRouter.getInstance().openPage("ProblemPage", args);
        run.settle(1500);
    }

    /** What a Weex page does to open a link: the navigator module's startPage. */
    private void navigate(String url) {
        NavigatorModule navigator = new NavigatorModule();
        // The navigator needs an instance bound to the current top activity to start a page from.
        navigator.mWXSDKInstance = new WXSDKInstance(run.top());
        navigator.startPage(url);
        run.settle(1500);
    }

    private static String html(View root, int id) {
        WebView web = (WebView) root.findViewById(id);
        // Prefers the data from loadDataWithBaseURL and falls back to the data from loadData.
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
                ? Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data : Shadows.shadowOf(web).getLastLoadData().data;
    }

    private void pull(View root, int dy) {
        View scroll = root.findViewById(R.id.answerView);
        long t = SystemClock.uptimeMillis();
        // Down at y 800, a move to 800 + dy, then up there. A positive dy drags the content down
        // and a negative one drags it up.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 800 + dy, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800 + dy, 0));
        run.settle(500);
    }

    /** The innermost view of the type whose text contains the words. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T findText(View view, String words, Class<T> type) {
        // Children are searched first, depth first, so the deepest match in child order is
        // returned before any of its ancestors.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findText(((ViewGroup) view).getChildAt(i), words, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return type.isInstance(view) && AppRun.text(view).contains(words) ? (T) view : null;
    }

    /** Clicks the outermost clickable view holding the words. */
    private static boolean clickText(View view, String words) {
        // A view is checked before its children, so the outermost clickable match gets the click.
        // Returns false if nothing matched.
        if (view.isClickable() && AppRun.text(view).contains(words)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }
}
