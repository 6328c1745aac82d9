/*
 * Plays Android's part for Robolectric tests: it starts the replacement server once per process,
 * launches SplashActivity, and in settle runs the main looper in 100 ms steps while starting every
 * activity the app asked for and destroying the finished ones. Each AppRun keeps its own stack of
 * activity controllers, with the lists of paused and closed activities that close and start use to
 * pause the shown activity and resume the next one. end, called after each test, closes every
 * run's activities and removes the event recorders. The remaining helpers read screens, toasts,
 * pages, Weex instances, modules, bus events and script callbacks.
 */
package com.cyrano.zaozao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.weex.page.WeexPage;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.fastpager.PageContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.ut.mini.UTAnalytics;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * Does the host's part for runs and tests: starts the replacement server and points the program at it, launches
 * the launcher activity, and, as Android would, starts each activity the app asks for and runs the main looper
 * while the app's background work comes back.
 */
public class AppRun {
    /**
     * Shared by every test in the process; set only by the first startServer call.
     */
    public static ReplacementServer server;
    /**
     * Every launched run, so end can close all their activities after the test.
     */
    private static final List<AppRun> runs = new ArrayList<>();
    /**
     * Recorders registered on the bus, kept so end can remove them.
     */
    private static final List<Events> recorders = new ArrayList<>();
    /**
     * Controllers in start order; top() is the newest one not finishing.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Already destroyed activities, so close never destroys one twice and start never treats one
     * as shown.
     */
    private final List<Activity> closed = new ArrayList<>();
    /**
     * Activities start paused; close resumes the shown one only if it is here, and removes it so
     * it is resumed once.
     */
    private final List<Activity> paused = new ArrayList<>();

    /** Call from @BeforeClass: the Application reads the setting when it is created. */
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the server pick a free port; start's return value becomes the system
            // property the Application reads.
            server = new ReplacementServer(0);
            System.setProperty(ServerSetting.PROPERTY, server.start());
        }
    }

    public Activity launch(String uri) {
        // Registered before anything starts, so end closes its activities even if the launch fails
        // halfway.
        runs.add(this);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        start(intent);
        // 3000 ms of app time lets the splash screen move on to the next activity.
        settle(3000);
        return top();
    }

    /** Runs the main looper (its clock included) for about the given app time, following started activities. */
    public void settle(long millis) {
        // Works in 100 ms steps and rounds up: settle(150) runs two steps, 200 ms of app time.
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real 15 ms sleep gives background threads time to post their results to the
                // main looper.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
            Intent next;
            // Every activity the app started in this step is built now, which is how the app moves
            // from page to page.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            // Finished activities are destroyed after each step, and the one shown again is
            // resumed.
            close(false);
        }
    }

    /** For what must not happen: settles for a second of wall clock. */
    public void settleAWhile() {
        // Measured in wall-clock time, so how many 100 ms steps run depends on how fast the host
        // is.
        long until = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < until) {
            settle(100);
        }
    }

    /** After each test (HostApplication): the app's singletons outlive a test, so its activities end with it. */
    static void end() {
        for (AppRun run : runs) {
            run.close(true);
        }
        runs.clear();
        for (Events events : recorders) {
            EventBus.getInstance().removeListener(events);
        }
        recorders.clear();
        // Runs what the destroys posted to the main looper before the next test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the finished activities (all of them with all) and resumes the one shown again, as Android does. */
    public void close(boolean all) {
        // Newest first, the order in which Android unwinds the stack.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if ((all || c.get().isFinishing()) && !closed.contains(c.get())) {
                closed.add(c.get());
                c.close();
            }
        }
        ActivityController<? extends Activity> shown = controllerOf(top());
        // Only while not closing everything, and only for an activity that start paused, so it is
        // resumed once.
        if (!all && shown != null && paused.remove(shown.get())) {
            shown.resume();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            // Compared by identity; null for an activity this run did not start, or for no
            // activity.
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Intents the manifest cannot resolve, such as those for outside apps, are dropped without
        // starting anything.
        if (info == null) {
            return;
        }
        // An activity-alias resolves to its target activity class.
        String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            for (ActivityController<? extends Activity> c : activities) {
                // With single-top set, any unfinished activity of the same class in the stack gets
                // the intent instead of a new instance being built.
                if (c.get().getClass() == type && !c.get().isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    c.newIntent(intent);
                    return;
                }
            }
            // The shown activity is paused first, finishing or not, as Android does.
            ActivityController<? extends Activity> below = null;
            // The newest activity not yet destroyed is the one shown, whether it is finishing or
            // not.
            for (ActivityController<? extends Activity> c : activities) {
                if (!closed.contains(c.get())) {
                    below = c;
                }
            }
            if (below != null && !paused.contains(below.get())) {
                paused.add(below.get());
                below.pause();
            }
            // setup drives the new activity through create, start and resume.
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity shown: the last started one that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** The host's microphone (silence), delivering 16 kHz 16-bit audio in real time as a device's recorder does. */
    public static void microphone() {
        // The buffer is left unchanged and the full size is reported read, after sleeping one
        // millisecond per 32 bytes, the rate of 16 kHz 16-bit mono: 3200 bytes take 100 ms.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // An interrupted read reports no bytes.
                    return 0;
                }
                return size;
            }
        });
    }

    /** The device's network (a ConnectivityManager type, or -1 for none), announced as Android does. */
    public void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other type is reported as connected.
        Shadows.shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 300 ms of app time lets the app's receivers answer the broadcast.
        settle(300);
    }

    /** The analytics hits sent after the first start ones. */
    public static List<Map<String, String>> hitsSince(int start) {
        List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().getSentHits();
        // A view backed by the tracker's list; read it before more hits are sent, since list views
        // break when their list changes size.
        return hits.subList(start, hits.size());
    }

    /**
     * Only text that is shown and not empty, one TextView a line.
     */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out, false);
        return out.toString();
    }

    /** The text of every TextView under the view, shown or not, empty or not, one a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, true);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, boolean all) {
        // A hidden view's subtree is skipped unless every view is wanted.
        if (!all && !view.isShown()) {
            return;
        }
        if (view instanceof TextView && (all || ((TextView) view).getText().length() > 0)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, all);
            }
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since a bitmap cannot have zero size, as happens before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream stream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The page on top of MainActivity's page stack. */
    public static BaseWebPage topPage(Activity main) {
        PageContainer pages = main.findViewById(R.id.sm_page);
        // The last page in the container is the one on top.
        return pages.getPage(pages.getCount() - 1);
    }

    /** The Weex instance of a Weex page. */
    public static WXSDKInstance instance(BaseWebPage page) throws Exception {
        // The instance sits in a private field of WeexPage, read by reflection.
        Field f = WeexPage.class.getDeclaredField("weexInstance");
        f.setAccessible(true);
        return (WXSDKInstance) f.get(page);
    }

    /** The host's part: the registered module, made as the engine makes it, on the shown Weex page's instance. */
    @SuppressWarnings("unchecked")
    public static <T extends WXModule> T module(Activity main, String name) throws Exception {
        // Made with the no-argument constructor and given the page's instance, as the engine does.
        T module = (T) WXSDKEngine.getModuleClass(name).newInstance();
        module.mWXSDKInstance = instance(topPage(main));
        return module;
    }

    /** As module(main, name); the first call launches the app and opens the Weex page. */
    public <T extends WXModule> T pageModule(String page, String name) throws Exception {
        // Only the first call launches and opens the page; later calls use whatever page is on
        // top.
        if (activities.isEmpty()) {
            launch(null);
            PageRouter.getInstance().open(page);
            settle(1500);
        }
        return module(top(), name);
    }

    /** Records the events posted on the app's bus from now until the test ends (end() takes the recorder off). */
    public static Events events() {
        Events events = new Events();
        recorders.add(events);
        // Kept in recorders too, so end removes it from the bus.
        EventBus.getInstance().addListener(events);
        return events;
    }

    /** The events posted on the app's bus while it listened. */
    public static class Events implements EventListener {
        public final List<Event> got = new ArrayList<>();

        @Override
        public void onEvent(Event event) {
            got.add(event);
        }

        /** The last event of the code, null if none. */
        public Event last(int code) {
            // Scans every event and keeps the last match.
            Event found = null;
            for (Event e : got) {
                if (e.getCode() == code) {
                    found = e;
                }
            }
            return found;
        }

        /** Whether an event of the code carried a map of the "type". */
        public boolean posted(int code, String type) {
            for (Event e : got) {
                if (e.getCode() == code && e.getObject() instanceof Map && type.equals(((Map<?, ?>) e.getObject()).get("type"))) {
                    return true;
                }
            }
            return false;
        }

        /** "code:object" of each event of the codes (of every event when none is given). */
        public List<String> of(int... codes) {
            List<String> out = new ArrayList<>();
            for (Event e : got) {
                // With no codes given, every event is wanted.
                boolean wanted = codes.length == 0;
                for (int code : codes) {
                    wanted |= e.getCode() == code;
                }
                if (wanted) {
                    out.add(e.getCode() + ":" + e.getObject());
                }
            }
            return out;
        }

        @Override
        public String toString() {
            return of().toString();
        }
    }

    /** A script's callback: what it was answered, and whether it stays alive. */
    public static class Answers implements JSCallback {
        public final List<Object> got = new ArrayList<>();
        /**
         * Parallel to got: whether each answer was sent with keep-alive.
         */
        public final List<Boolean> kept = new ArrayList<>();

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

        @SuppressWarnings("unchecked")
        public Map<String, Object> last() {
            // The newest answer as a map; it fails if that answer is not a map.
            return (Map<String, Object>) got.get(got.size() - 1);
        }

        /** The answer, there being just one. */
        public Map<String, Object> only() {
            assertEquals(got.toString(), 1, got.size());
            return last();
        }

        public String result(int i) {
            // The i-th answer's "result" as text, "null" when there is none.
            return String.valueOf(((Map<?, ?>) got.get(i)).get("result"));
        }

        /** The answers' states in order, a state repeated at once written once. */
        public String states() {
            StringBuilder out = new StringBuilder();
            for (Object o : got) {
                String s = String.valueOf(((Map<?, ?>) o).get("state"));
                // Only a state equal to the one just written is skipped: progress, progress,
                // success gives "progress success", but a, b, a stays "a b a".
                if (!out.toString().endsWith(s + " ")) {
                    out.append(s).append(' ');
                }
            }
            return out.toString().trim();
        }
    }
}
