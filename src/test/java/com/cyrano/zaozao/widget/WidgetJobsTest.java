/*
 * Exercises three widgets on the main activity with native graphics. When AnswerView is bound
 * twice to one ProblemDetail, it must not duplicate its recommend rows. Its FlexScrollView must
 * return its content when a pull past the top is cancelled, and a tap must turn no page. A
 * LabelSpan with empty text must draw without failing. Banner must replace its pages when given
 * new subjects and show none when given an empty list. Helpers build the models, attach a view to
 * the decor view at 1080 x 1920, lay it out and dispatch single-pointer touches at x 500.
 */
package com.cyrano.zaozao.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.cyrano.zaozao.adapter.model.ProblemDetail;
import com.cyrano.zaozao.adapter.model.RecommendAnswer;
import com.cyrano.zaozao.widget.banner.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The question page's answer view (its pull-to-page scroll view and opinion label) and the feed's subject banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh AppRun and launches
     * its own activity.
     */
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void answerViewBoundAgainListsEachRecommendOnceAndACancelledPullSpringsBack() throws Exception {
        Activity main = run.launch(null);
        ProblemDetail detail = new ProblemDetail();
        detail.recommends.add(recommend("301", "为什么天空是蓝色的？"));
        detail.recommends.add(recommend("302", "手机拍视频怎样才能更稳？"));
        AnswerView view = new AnswerView(main);
        view.bindAnswer(detail, -1);
        // The second bind shows that rows from the first are replaced, not appended.
        view.bindAnswer(detail, -1);
        ViewGroup reading = view.findViewById(R.id.list_reading);
        // One heading plus one row per recommend gives 1 + 2 = 3; appending on the second bind
        // would give 5.
        assertEquals("the heading and one row a recommend", 3, reading.getChildCount());

        // a pull past the page's top is cancelled (a parent takes the touch), then the user taps
        final List<String> pages = new ArrayList<>();
        FlexScrollView scroll = view.findViewById(R.id.answerView);
        scroll.setOnPageChangedListener(new FlexScrollView.PageChangedListener() {
            @Override
            public void onNextPage() {
                pages.add("next");
            }

            @Override
            public void onPrevPage() {
                pages.add("prev");
            }
        });
        // The view must be attached and laid out before the touches, so that its content has a
        // real top to move.
        show(main, view);
        View content = scroll.getChildAt(0);
        // Content top before the pull, the reference for both assertions below.
        int top = content.getTop();
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then moves to 400 and 800: a 700-pixel drag moves the content by only 210
        // pixels.
        touch(scroll, t, MotionEvent.ACTION_DOWN, 100);
        touch(scroll, t + 50, MotionEvent.ACTION_MOVE, 400);
        touch(scroll, t + 100, MotionEvent.ACTION_MOVE, 800);
        assertEquals("pulled", top + 210, content.getTop());
        // A cancel, as when a parent takes the touch, must put the content back to its original
        // top immediately, without waiting for a settle.
        touch(scroll, t + 150, MotionEvent.ACTION_CANCEL, 800);
        assertEquals(top, content.getTop());
        // Down and up at the same y make a tap, which must call neither onNextPage nor onPrevPage.
        touch(scroll, t + 300, MotionEvent.ACTION_DOWN, 300);
        touch(scroll, t + 350, MotionEvent.ACTION_UP, 300);
        assertEquals("a tap turns no page", Collections.emptyList(), pages);
    }

    @Test
    public void opinionLabelWithoutTextDrawsNothing() {
        Activity main = run.launch(null);
        TextView text = new TextView(main);
        SpannableString opinion = new SpannableString("  有道理");
        // The span covers only the first of the two leading spaces and is given empty label text.
        opinion.setSpan(new LabelSpan(main, Color.parseColor("#F0F0F0"), ""), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setText(opinion);
        text.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 600, text.getMeasuredHeight());
        // Height is at least 1 because Bitmap.createBitmap throws on a zero height.
        text.draw(new Canvas(Bitmap.createBitmap(600, Math.max(1, text.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void bannerGivenNewSubjectsShowsThemAndGivenNoneHasNoPages() throws Exception {
        Activity main = run.launch(null);
        Banner banner = new Banner(main);
        show(main, banner);
        banner.setSubjects(Arrays.asList(subject("1", "周刊"), subject("2", "夜谈")));
        layout(banner);
        assertTrue(AppRun.text(banner).contains("周刊"));

        // The second list must replace the first: neither earlier title may still appear.
        banner.setSubjects(Arrays.asList(subject("3", "早读"), subject("4", "晚安")));
        layout(banner);
        String shown = AppRun.text(banner);
        assertTrue(shown, shown.contains("早读") && shown.contains("晚安"));
        assertFalse(shown, shown.contains("周刊") || shown.contains("夜谈"));

        // An empty list must leave the adapter with zero pages.
        banner.setSubjects(new ArrayList<FeedModel.SubjectBean>());
        layout(banner);
        ViewPager pager = banner.findViewById(R.id.bannerViewPager);
        assertEquals(0, pager.getAdapter().getCount());
        // Even when asked for a page that does not exist, the empty pager must not fail or show
        // any text.
        pager.setCurrentItem(2);
        assertEquals("", AppRun.text(banner).trim());
    }

    /**
     * Fields are set by reflection; getDeclaredField sees only fields declared on RecommendAnswer
     * itself, not inherited ones.
     */
    private static RecommendAnswer recommend(String id, String title) throws Exception {
        RecommendAnswer r = new RecommendAnswer();
        set(r, "question_id", id);
        set(r, "question_title", title);
        set(r, "answer_nums", "2");
        return r;
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        // Needed so that fields which are not public can be written.
        f.setAccessible(true);
        f.set(o, value);
    }

    private static FeedModel.SubjectBean subject(String id, String title) {
        // Every subject gets the same color, image and empty avatar list, so only the id and title
        // tell them apart.
        FeedModel.SubjectBean s = new FeedModel.SubjectBean();
        s.id = id;
        s.title = title;
        s.color = "#FFCC00";
        s.img = "https://cdn.example/seed/poster2.png";
        s.avatar = new ArrayList<>();
        return s;
    }

    /** Puts the view on the activity's screen, 1080 x 1920. */
    private void show(Activity main, View view) {
        ((ViewGroup) main.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(1080, 1920));
        layout(view);
    }

    private void layout(View view) {
        // Exact 1080 x 1920 specs with layout at the origin, then a 100 ms settle so work posted
        // during layout runs before the assertions.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        run.settle(100);
    }

    private static void touch(View view, long at, int action, float y) {
        // Down time and event time are the same, x is always 500, and meta state is 0; only y and
        // the action vary.
        MotionEvent e = MotionEvent.obtain(at, at, action, 500, y, 0);
        view.dispatchTouchEvent(e);
        // The event is returned to the pool once it has been dispatched.
        e.recycle();
    }
}
