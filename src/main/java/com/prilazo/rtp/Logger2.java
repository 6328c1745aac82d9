/*
 * Static logging helper that prefixes each line with the thread id and the calling class, method
 * and line number.
 */
package com.prilazo.rtp;

import android.util.Log;

import java.util.Locale;

public class Logger2 {
    private static String TAG = "RTP:";
    /**
     * When false, debug drops its messages; error always logs.
     */
    public static boolean debugEnabled = false;

    public static void error(Throwable throwable, String format, Object... args) {
        Log.e(TAG, formatMessage(format, args), throwable);
    }

    public static void debug(String format, Object... args) {
        if (debugEnabled) {
            Log.d(TAG, formatMessage(format, args));
        }
    }

    private static String formatMessage(String format, Object... args) {
        // Without arguments the format string is used unchanged, so a literal % in it is not
        // treated as a specifier.
        if (args != null && args.length >= 1) {
            format = String.format(Locale.US, format, args);
        }
        String caller = "<unknown>";
        int i = 0;
        // Use the first stack frame outside this class as the caller
        for (StackTraceElement stackTraceElement : new Throwable().fillInStackTrace().getStackTrace()) {
            String className = stackTraceElement.getClassName();
            if (!className.equals(Logger2.class.getName())) {
                caller = className.substring(className.lastIndexOf('.') + 1) + "." + stackTraceElement.getMethodName() + " (" + stackTraceElement.getLineNumber() + ")";
                i++;
            }
            // Stops at the first frame outside Logger2, so later frames never overwrite the
            // caller.
            if (i == 1) {
                break;
            }
        }
        // Gives, for example, "[12] Foo.bar (42): message".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, format);
    }
}
