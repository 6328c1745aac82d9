/*
 * Runs the app by hand rather than asserting anything. It starts the shared server once, launches
 * the app and runs the looper for a settle time. It then prints the top activity's name and text
 * and saves a screenshot, which NATIVE graphics mode renders with real drawing.
 */
package com.cyrano.zaozao;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): launches the app from its launcher activity against the replacement server, with the
 * optional intent URI of -Duri=..., lets it settle, prints the visible screen's text and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        // With no -Duri the property is null, and launch is given null, which is the plain
        // launcher start.
        run.launch(System.getProperty("uri"));
        // -Dsettle sets the settle time in milliseconds; without it, Long.getLong returns the
        // default of 5000.
        run.settle(Long.getLong("settle", 5000));
        Activity shown = run.top();
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
        System.out.print(AppRun.screenText(shown));
        AppRun.screenshot(shown, "target/screen.png");
        System.out.println("=== screenshot: target/screen.png ===");
    }
}
