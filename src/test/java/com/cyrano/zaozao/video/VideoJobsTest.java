/*
 * Robolectric tests drive the app from the MainActivity launch into the vertical video stream, the
 * answer page's video bridge, VideoActivity and the VideoHtml rewriter, against the local server
 * that AppRun starts and that holds answers, likes, follows and sign-ins. Each test calls start,
 * which may sign a user in, sets the device network through run.network, and then reaches a video
 * from the feed, the question page or an Intent. Every run.settle lets posted work, requests and
 * media preparation finish before the assertions that follow. The helpers at the end send touches,
 * read private fields by reflection and search view trees, and they rely on main and ucid as start
 * sets them.
 */
package com.cyrano.zaozao.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrano.client.router.PageRouter;
import com.cyrano.client.weex.page.WeexPage;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.AnswerModel;
import com.cyrano.zaozao.page.VidePlacePage;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.video.player.VideoPlayer;
import com.cyrano.zaozao.video2.VideoCallback;
import com.cyrano.zaozao.video2.VideoHtml;
import com.prilazo.fastpager.BaseWebPage;
import com.ut.mini.UTAnalytics;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vertical video stream (from a feed video and from a video in an answer) and VideoActivity, from the app's
 * start. The host's part is done here: the network the device is on, the media decoder (every video decodes
 * unless a test makes one fail), touches on the player, and the answer web view's script calling the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest {
    /**
     * Base that every played URL is expected under; source() turns the player's data source back
     * into MEDIA + "seed/v1.mp4" or "seed/v2.mp4" so the assertions can compare plain strings.
     */
    private static final String MEDIA = "https://media-cdn.example/";
    /**
     * JUnit builds a new instance for each test method, so each test gets its own AppRun and
     * launches the app afresh.
     */
    private final AppRun run = new AppRun();
    /**
     * Set by start; ucid is set only when start signs a user in, and it is the key used to ask the
     * server about that user's likes and follows.
     */
    private MainActivity main;
    private String ucid;

    /**
     * Starts the server once for the whole class, before any test instance exists.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void decoder() {
        // Before each test, every data source reports a 15000 ms duration and a 300 ms preparation
        // delay, so any video prepares and plays; playerStatesShowLoadingAndErrors gives one
        // source a longer delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(15000, 300);
            }
        });
    }

    @Test
    public void feedVideoStreamPlaysLikesFollowsSharesAndPagesOn() throws Exception {
        // Adds an answer whose body holds a video with the short source "v1"; its author u2 is
        // checked later, when the stream pages to the next video and its avatar is tapped.
        String other = AppRun.server.addAnswer("101", null, 1, "u2", "天空的视频", "<p>看</p><video src=\"v1\"></video>");
        start("watcher");
        run.network(ConnectivityManager.TYPE_WIFI);
        openFeedVideo("手机拍视频怎样才能更稳？");
        // The cast checks that tapping the feed item opened a VidePlacePage.
        VidePlacePage page = (VidePlacePage) AppRun.topPage(main);

        // the guides: refresh first, a tap shows the like guide, the next tap hides both
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresh_guide).getVisibility());
        page.findViewById(R.id.click_guide).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.like_guide).getVisibility());
        page.findViewById(R.id.click_guide).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.click_guide).getVisibility());

        // the first video got its url from the play-info query and started by itself
        VideoPlayer player = find(page.getContentView(), VideoPlayer.class);
        assertTrue(player.isPlaying());
        // The player's source was resolved from the query, not taken from the feed item, so it is
        // the full MEDIA URL.
        assertEquals(MEDIA + "seed/v1.mp4", source(player));
        VideoPlaceController controller = find(player, VideoPlaceController.class);
        assertTrue(text(controller, R.id.title).contains("手机拍视频怎样才能更稳？"));
        assertEquals(View.GONE, controller.findViewById(R.id.pause_icon).getVisibility());

        // Taps go through dispatchTouchEvent, as a finger would, so the controller's own touch
        // handling decides between a pause and a double tap.
        tap(controller);
        assertTrue("a tap pauses", player.isPaused());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.pause_icon).getVisibility());
        tap(controller);
        assertTrue("a tap plays on", player.isPlaying());

        // The count is read before the double tap, so the same value serves both checks: one more
        // after liking, and back to it after unliking.
        int likes = Integer.parseInt(text(controller, R.id.like_text));
        doubleTap(controller);
        assertTrue("a double tap is no single tap", player.isPlaying());
        assertEquals(String.valueOf(likes + 1), text(controller, R.id.like_text));
        // The like reached the server for answer 205 under the signed-in user's ucid.
        assertTrue(AppRun.server.likes("205", ucid));
        // Sleeps for real wall time, not looper time, so more than 2000 ms pass between the double
        // tap and the press on the like button.
        Thread.sleep(2100);
        controller.findViewById(R.id.like).performClick();
        run.settle(800);
        assertEquals(String.valueOf(likes), text(controller, R.id.like_text));
        assertFalse(AppRun.server.likes("205", ucid));

        // Follow is a toggle: the first press makes the user follow u4 and shows the followed
        // label, and the second press undoes both.
        controller.findViewById(R.id.follow).performClick();
        run.settle(800);
        assertEquals("已关注", text(controller, R.id.follow));
        assertTrue(AppRun.server.follows(ucid, "u4"));
        controller.findViewById(R.id.follow).performClick();
        run.settle(800);
        assertEquals("关注", text(controller, R.id.follow));
        assertFalse(AppRun.server.follows(ucid, "u4"));

        controller.findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && text(share.getWindow().getDecorView(), R.id.title).contains("分享到"));
        share.dismiss();

        // opened from the feed: more videos of the category were fetched; a swipe plays the next one
        RecyclerView list = page.findViewById(R.id.player);
        assertTrue(list.getAdapter().getItemCount() > 1);
        // Scrolling to position 1 gives the next video; 2500 ms lets the scroll end and the next
        // video prepare.
        list.smoothScrollToPosition(1);
        run.settle(2500);
        assertTrue(player.isPlaying());
        // The one player was moved into the container of the row now first on screen, not created
        // again.
        assertTrue(list.getChildAt(0).findViewById(R.id.container) == player.getParent());
        assertTrue(text(controller, R.id.title).contains("为什么天空是蓝色的？"));
        assertEquals("林小满", text(controller, R.id.user));
        assertNotNull(other);

        // The avatar opens the Profile Weex page for the shown video's author, u2.
        controller.findViewById(R.id.avatar).performClick();
        run.settle(1000);
        assertEquals("Profile", field(AppRun.topPage(main), "bundleName"));
        assertTrue(field(AppRun.topPage(main), "bundleUrl").contains("id=u2"));
    }

    @Test
    public void signedOutOrExpiredOpensLoginAndRollsBack() throws Exception {
        start(null);
        run.network(ConnectivityManager.TYPE_WIFI);
        openFeedVideo("手机拍视频怎样才能更稳？");
        VideoPlaceController controller = find(AppRun.topPage(main).getContentView(), VideoPlaceController.class);
        String likes = text(controller, R.id.like_text);
        // A double tap while signed out opens the Login page and leaves the like count as it was.
        doubleTap(controller);
        assertEquals("Login", field(AppRun.topPage(main), "bundleName"));
        assertEquals(likes, text(controller, R.id.like_text));
        // Closes the Login page so the video page is on top again for the follow step.
        PageRouter.getInstance().closeCurrentPage();
        run.settle(800);

        String[] tokens = AppRun.server.signIn("expired");
        UserManager.login(tokens[0], tokens[1]);
        run.settle(800);
        // The tokens stay stored on the device but the server no longer accepts them, so the next
        // request fails with a rejected session.
        AppRun.server.revoke(tokens[0]);
        controller.findViewById(R.id.follow).performClick();
        // The label flips at once, before the server answers; the rollback and the Login page come
        // only after the settle.
        assertEquals("已关注", text(controller, R.id.follow));
        run.settle(1000);
        assertEquals("rolled back on 2002", "关注", text(controller, R.id.follow));
        assertEquals("Login", field(AppRun.topPage(main), "bundleName"));
    }

    @Test
    public void answerVideoOpensStreamUnderNetworkRules() throws Exception {
        // The title holds "C++" and "100%", and the stream's title must still contain both.
        String question = AppRun.server.addQuestion("u3", "C++ 还是 100% 纯 Java？");
        AppRun.server.addAnswer(question, null, 1, "u3", "C++ 与 100% 的取舍", "<p>先看</p><video src=\"v2\"></video>");
        start(null);
        // Mobile data, so playback from the answer waits for the confirmation dialog.
        run.network(ConnectivityManager.TYPE_MOBILE);
        Bundle args = new Bundle();
        args.putString("id", question);
        PageRouter.getInstance().openPage("ProblemPage", args);
        run.settle(2500);

        // the answer's <video> became a tap-to-play block whose poster was looked up
        WebView web = null;
        String html = null;
        // Looks at every WebView on the page and keeps the last one whose loaded HTML mentions
        // openVideo, which is the answer body after rewriting.
        for (WebView w : findAll(AppRun.topPage(main).getContentView(), WebView.class, new java.util.ArrayList<WebView>())) {
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("openVideo")) {
                web = w;
                html = shadowOf(w).getLastLoadDataWithBaseURL().data;
            }
        }
        assertNotNull("answer web view with a video block", web);
        // The answer's video had no poster, so this one came from the server's lookup for "v2".
        assertEquals("https://cdn.example/seed/poster2.png", Jsoup.parse(html).select("video").attr("poster"));
        String data = clickData(Jsoup.parse(html).body());

        // the page script calls the bridge, as the WebView's JS engine does on the JavaBridge thread
        final Object bridge = shadowOf(web).getJavascriptInterface("JsBridgeNative");
        // The bridge's call method takes three strings: the action name, an empty second argument
        // and the JSON taken from the play icon.
        final Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        final String json = data;
        // The call runs on a separate thread so that the bridge has to hand its work over to the
        // main thread.
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.invoke(bridge, "openVideo", "", json);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        js.start();
        // join makes sure the bridge call has returned before settle runs what it posted to the
        // main thread.
        js.join();
        run.settle(1500);

        // on mobile data playback waits for the confirmation
        VidePlacePage page = (VidePlacePage) AppRun.topPage(main);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && text(confirm.getWindow().getDecorView(), R.id.message).contains("移动网络"));
        // No VideoPlayer is in the tree yet, so nothing plays before the user confirms.
        assertTrue("not started", findAll(page.getContentView(), VideoPlayer.class, new java.util.ArrayList<VideoPlayer>()).isEmpty());
        confirm.findViewById(R.id.besure).performClick();
        run.settle(1500);
        VideoPlayer player = find(page.getContentView(), VideoPlayer.class);
        assertTrue(player.isPlaying());
        assertEquals(MEDIA + "seed/v2.mp4", source(player));
        VideoPlaceController controller = find(player, VideoPlaceController.class);
        assertTrue(text(controller, R.id.title), text(controller, R.id.title).contains("C++") && text(controller, R.id.title).contains("100%"));
        assertEquals("陈博士", text(controller, R.id.user));
        RecyclerView list = page.findViewById(R.id.player);
        // A stream opened from an answer holds only that one video.
        assertEquals("not from the feed: nothing more fetched", 1, list.getAdapter().getItemCount());

        // accepted once, a later network change does not ask again; going offline pauses with a toast
        run.network(ConnectivityManager.TYPE_MOBILE);
        // No dialog other than the earlier confirmation is showing, so the second mobile
        // announcement did not ask again.
        assertFalse(ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(player.isPlaying());
        // -1 stands for no network at all.
        run.network(-1);
        assertFalse(player.isPlaying());
        assertEquals("网络异常", AppRun.toast());
    }

    @Test
    public void playerStatesShowLoadingAndErrors() throws Exception {
        // v1 alone gets a 3000 ms preparation delay, so the 2000 ms that openFeedVideo settles is
        // not enough and the loading dialog is still up; after 2000 ms more, 4000 ms in total, it
        // plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "seed/v1.mp4"), new ShadowMediaPlayer.MediaInfo(9000, 3000));
        start(null);
        run.network(ConnectivityManager.TYPE_WIFI);
        openFeedVideo("手机拍视频怎样才能更稳？");
        VideoPlayer player = find(AppRun.topPage(main).getContentView(), VideoPlayer.class);
        VideoPlaceController controller = find(player, VideoPlaceController.class);
        assertFalse(player.isPlaying());
        assertTrue("loading while preparing", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, controller.findViewById(R.id.pause_icon).getVisibility());
        run.settle(2000);
        assertTrue(player.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, controller.findViewById(R.id.thumb).getVisibility());

        // the decoder fails mid-play: toast, pause icon and poster; a tap opens the video again
        shadowOf(media(player)).invokeErrorListener(1, -1004);
        assertEquals("视频播放异常", AppRun.toast());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.pause_icon).getVisibility());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.thumb).getVisibility());
        tap(controller);
        // 4000 ms covers the 3000 ms preparation of v1 when it is opened again.
        run.settle(4000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void videoScreenAsksOnMobileDataReloadsOfflineAndClosesOnMissingVideo() throws Exception {
        start(null);
        run.network(ConnectivityManager.TYPE_WIFI);
        // On wifi the video plays as soon as the screen opens, and the tips layout stays hidden.
        Activity wifi = videoScreen("v2");
        assertTrue("plays at once on wifi", ((VideoPlayer) wifi.findViewById(R.id.videoPlayer)).isPlaying());
        assertEquals(MEDIA + "seed/v2.mp4", source((VideoPlayer) wifi.findViewById(R.id.videoPlayer)));
        assertEquals(View.GONE, wifi.findViewById(R.id.layout_tips).getVisibility());
        run.network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data the screen shows the tips with the video's size and holds playback until
        // confirm is pressed.
        Activity screen = videoScreen("v1");
        VideoPlayer player = screen.findViewById(R.id.videoPlayer);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tips).getVisibility());
        assertEquals("1024.0KB", text(screen.getWindow().getDecorView(), R.id.size));
        assertFalse(player.isPlaying());
        screen.findViewById(R.id.confirm).performClick();
        run.settle(1000);
        assertTrue(player.isPlaying());

        // Going offline pauses playback and shows the reload layout; a reload press does nothing
        // until wifi returns.
        run.network(-1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_reload).getVisibility());
        assertTrue(player.isPaused());
        screen.findViewById(R.id.reload).performClick();
        assertTrue("reload acts on wifi only", player.isPaused());
        run.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_reload).getVisibility());
        screen.findViewById(R.id.reload).performClick();
        run.settle(500);
        assertTrue(player.isPlaying());

        // An id the server does not know ends in a toast and a finished screen, and so does a
        // start with no extras at all.
        Activity missing = videoScreen("nope");
        assertEquals("该视频正在审核中...", AppRun.toast());
        assertTrue(missing.isFinishing());
        Activity none = videoScreen(null);
        assertEquals("抱歉，该视频不存在", AppRun.toast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void videoScreenAsksForItsVideoOnceWhenTheNetworkIsAnnouncedAsItOpens() throws Exception {
        start(null);
        run.network(ConnectivityManager.TYPE_WIFI);
        // Android keeps the last connectivity broadcast and hands it to each receiver as it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Counts the analytics hits sent so far, so that only the play hits sent after the screen
        // opens are counted.
        int before = UTAnalytics.getInstance().getDefaultTracker().getSentHits().size();
        Activity screen = videoScreen("v2");
        assertTrue(((VideoPlayer) screen.findViewById(R.id.videoPlayer)).isPlaying());
        int plays = 0;
        for (java.util.Map<String, String> hit : AppRun.hitsSince(before)) {
            plays += "PlaySuc_Click".equals(hit.get("arg1")) ? 1 : 0;
        }
        // The sticky broadcast reaches the receiver as it registers, and the screen still reports
        // only one play.
        assertEquals("played once", 1, plays);
    }

    @Test
    public void videoHtmlRewritesVideosAndEditorTags() throws Exception {
        start(null);
        final AnswerModel model = new AnswerModel();
        model.setId("205");
        model.setTitle("标题");
        // Three videos: a full URL with its own poster, the short id "v2" whose poster must be
        // looked up, and "gone", which the server does not know.
        model.setContent("<p>甲</p><video src=\"https://v.example/a.mp4\" poster=\"https://v.example/a.png\"></video>"
                + "<video src=\"v2\"></video><video src=\"gone\"></video>");
        final Object[] done = new Object[1];
        VideoHtml.processOne(model, new VideoCallback() {
            @Override
            public void onProcessed(Object result) {
                done[0] = result;
            }
        });
        // Polls for up to 30 × 200 ms, 6000 ms of settling, for the asynchronous callback, and
        // stops as soon as it arrives.
        for (int i = 0; i < 30 && done[0] == null; i++) {
            run.settle(200);
        }
        assertTrue("called back with the model", done[0] == model);
        org.jsoup.nodes.Document doc = Jsoup.parse(model.getContent());
        assertEquals("return false", doc.body().attr("onselectstart"));
        // Every video now sits in a paragraph directly under body, and those paragraphs are the
        // blocks read in order below.
        assertEquals(3, doc.select("body > p > video").size());
        java.util.List<Element> blocks = doc.select("body > p:has(video)");
        assertEquals("https://v.example/a.png", blocks.get(0).select("video").attr("poster"));
        assertEquals("https://v.example/a.mp4", new org.json.JSONObject(clickData(blocks.get(0))).getString("video"));
        assertEquals("poster looked up", "https://cdn.example/seed/poster2.png", blocks.get(1).select("video").attr("poster"));
        assertEquals("v2", new org.json.JSONObject(clickData(blocks.get(1))).getString("video"));
        // The unknown video gets the fallback poster and a grey background, and its play icon has
        // no onclick, so tapping it opens nothing.
        assertEquals("grey block", "http://cdn.example/app/Source/noexist_video_background.png", blocks.get(2).select("video").attr("poster"));
        assertTrue(blocks.get(2).attr("style").contains("#f8f8f9"));
        assertFalse(blocks.get(2).select("img").hasAttr("onclick"));

        // fitVideoLabel keeps src and poster, sets the width to 100%, adds controls, drops style,
        // and leaves one video element.
        String sent = VideoHtml.fitVideoLabel("<p>乙</p><video src=\"v9\" poster=\"q.png\" style=\"x\"></video>");
        Element video = Jsoup.parse(sent).select("video").first();
        assertEquals("v9", video.attr("src"));
        assertEquals("q.png", video.attr("poster"));
        assertEquals("100%", video.attr("width"));
        assertTrue(video.hasAttr("controls") && !video.hasAttr("style"));
        assertEquals(1, Jsoup.parse(sent).select("video").size());
    }

    // ---------- the host's part ----------

    private void start(String user) throws Exception {
        // Launches the app and keeps the top activity as main; with a user, it signs in and
        // records that user's ucid.
        run.launch(null);
        main = (MainActivity) run.top();
        if (user != null) {
            String[] tokens = AppRun.server.signIn(user);
            ucid = AppRun.server.ucidOf(tokens[0]);
            UserManager.login(tokens[0], tokens[1]);
            run.settle(800);
        }
    }

    /** The device's network: a ConnectivityManager type, or -1 for none; announced as Android does. */
    /** Scrolls the home feed to the video item of the question and taps it. */
    private void openFeedVideo(String title) {
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        // Makes up to 30 passes, each scrolling half the feed's height and settling 300 ms, and
        // fails the test if no item matched.
        for (int i = 0; i < 30; i++) {
            for (int c = 0; c < feed.getChildCount(); c++) {
                View item = feed.getChildAt(c);
                String shown = AppRun.text(item);
                // A video item must show both the title and the play label; the same title could
                // appear in an item without a video.
                if (shown.contains(title) && shown.contains("播放")) {
                    item.performClick();
                    run.settle(2000);
                    return;
                }
            }
            feed.scrollBy(0, feed.getHeight() / 2);
            run.settle(300);
        }
        throw new AssertionError("no video item " + title);
    }

    private Activity videoScreen(String videoId) {
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (videoId != null) {
            // "aid" is sent only together with an id, so a null id starts the screen with no
            // extras at all.
            intent.putExtra("videoId", videoId).putExtra("aid", "205");
        }
        RuntimeEnvironment.getApplication().startActivity(intent);
        run.settle(2500);
        // The newest activity the run recorded is the screen just started; once finished, it is
        // removed from the list so run.top() returns what lies under it.
        Activity shown = run.activities.get(run.activities.size() - 1).get();
        if (shown.isFinishing()) {
            // Android takes a finished activity off the stack
            run.activities.remove(run.activities.size() - 1);
        }
        return shown;
    }

    private void tap(View view) {
        touch(view, 0);
        run.settle(500);
    }

    private void doubleTap(View view) {
        long t = touch(view, 0);
        touch(view, t + 100);
        run.settle(1000);
    }

    private static long touch(View view, long at) {
        // Taking the later of the two times keeps a second touch from being timed before the
        // first; for doubleTap, down at t, up at t+50, then down at t+150 and up at t+200, leaving
        // 100 ms between the taps.
        long down = Math.max(at, SystemClock.uptimeMillis());
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        return down + 50;
    }

    private static android.media.MediaPlayer media(VideoPlayer player) throws Exception {
        // The player's MediaPlayer is a private field named mediaPlayer, read by reflection so its
        // shadow can be queried and made to fail.
        Field f = VideoPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (android.media.MediaPlayer) f.get(player);
    }

    private static String source(VideoPlayer player) throws Exception {
        DataSource source = shadowOf(media(player)).getDataSource();
        return DataSource.toDataSource(MEDIA + "seed/v1.mp4").equals(source) ? MEDIA + "seed/v1.mp4"
                : DataSource.toDataSource(MEDIA + "seed/v2.mp4").equals(source) ? MEDIA + "seed/v2.mp4" : String.valueOf(source);
    }

    private static String field(BaseWebPage page, String name) throws Exception {
        // The field is looked up on WeexPage, so the page passed in must be a WeexPage or one of
        // its subclasses.
        Field f = WeexPage.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(page);
    }

    /** What the play icon's script hands to the bridge: the object literal, which the bridge stringifies. */
    private static String clickData(Element block) {
        String onclick = block.select("img[onclick]").attr("onclick");
        // Keeps the text from the first '{' up to the last ')', not including it; for an onclick
        // like f({"video":"v2"}) that gives {"video":"v2"}.
        return onclick.substring(onclick.indexOf('{'), onclick.lastIndexOf(')'));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first match in a depth-first walk and fails the test when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        java.util.List<T> all = findAll(view, type, new java.util.ArrayList<T>());
        assertFalse("no " + type.getSimpleName(), all.isEmpty());
        return all.get(0);
    }

    /**
     * Visits a view before its children, so a match higher in the tree comes first in out.
     */
    private static <T> java.util.List<T> findAll(View view, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
