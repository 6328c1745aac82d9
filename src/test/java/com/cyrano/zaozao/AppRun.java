package com.cyrano.zaozao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.client.http.ServerSetting;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for runs and tests: starts the replacement server and points the program at it, launches
 * the launcher activity, and, as Android would, starts each activity the app asks for and runs the main looper
 * while the app's background work comes back.
 */
public class AppRun {
    public static ReplacementServer server;
    private static final List<AppRun> runs = new ArrayList<>();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Activity> closed = new ArrayList<>();
    private final List<Activity> paused = new ArrayList<>();

    /** Call from @BeforeClass: the Application reads the setting when it is created. */
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ReplacementServer(0);
            System.setProperty(ServerSetting.PROPERTY, server.start());
        }
    }

    public Activity launch(String uri) {
        runs.add(this);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        start(intent);
        settle(3000);
        return top();
    }

    /** Runs the main looper (its clock included) for about the given app time, following started activities. */
    public void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            close(false);
        }
    }

    /** After each test (HostApplication): the app's singletons outlive a test, so its activities end with it. */
    static void end() {
        for (AppRun run : runs) {
            run.close(true);
        }
        runs.clear();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the finished activities (all of them with all) and resumes the one shown again, as Android does. */
    public void close(boolean all) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if ((all || c.get().isFinishing()) && !closed.contains(c.get())) {
                closed.add(c.get());
                c.close();
            }
        }
        ActivityController<? extends Activity> shown = controllerOf(top());
        if (!all && shown != null && paused.remove(shown.get())) {
            shown.resume();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return;
        }
        String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            for (ActivityController<? extends Activity> c : activities) {
                if (c.get().getClass() == type && !c.get().isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    c.newIntent(intent);
                    return;
                }
            }
            // The shown activity is paused first, finishing or not, as Android does.
            ActivityController<? extends Activity> below = null;
            for (ActivityController<? extends Activity> c : activities) {
                if (!closed.contains(c.get())) {
                    below = c;
                }
            }
            if (below != null && !paused.contains(below.get())) {
                paused.add(below.get());
                below.pause();
            }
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
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream stream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }
}
