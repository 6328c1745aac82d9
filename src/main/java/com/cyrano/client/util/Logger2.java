/*
 * Writes formatted messages to android.util.Log under one shared tag. Each message is prefixed
 * with the calling thread's id and the caller's class, method and line. The tag and debug switch
 * are static, so setConfig changes them for the whole process. Errors always print; debug lines
 * print only when isDebug allows.
 */
package com.cyrano.client.util;

import android.util.Log;

import java.util.Locale;

/**
 * 调试日志封装 (the app framework's twin of com.cyrano.socialsdk.util.Logger2)
 */
public class Logger2 {
    /**
     * Shared by every call until setConfig replaces it.
     */
    private static String tag = "ZaoZao";
    /**
     * Debug output is on by default until setConfig turns it off.
     */
    private static boolean debugEnabled = true;

    public static void setConfig(String tag, boolean debugEnabled) {
        Logger2.tag = tag;
        Logger2.debugEnabled = debugEnabled;
    }

    public static boolean isDebug() {
        // With debugEnabled false, debug lines still print when the tag's level is raised to DEBUG
        // through the log.tag system property.
        return debugEnabled || Log.isLoggable(tag, Log.DEBUG);
    }

    /**
     * 输出错误日志
     */
    public static void error(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    /**
     * 输出错误日志, 带异常堆栈
     */
    public static void errorWithException(Throwable tr, String format, Object... args) {
        Log.e(tag, formatMessage(format, args), tr);
    }

    /**
     * 输出调试日志
     */
    public static void debug(String format, Object... args) {
        if (isDebug()) {
            Log.d(tag, formatMessage(format, args));
        }
    }

    /** Short form of debug. */
    public static void d(String format, Object... args) {
        debug(format, args);
    }

    /** Short form of error. */
    public static void e(String format, Object... args) {
        error(format, args);
    }

    /**
     * 格式化消息: "[thread id] Class.method (line): text"
     */
    private static String formatMessage(String format, Object... args) {
        // String.format runs only when arguments are given, so a message containing % with no
        // arguments is logged as is. Locale.US keeps numbers formatted the same on every device.
        if (args != null && args.length >= 1) {
            format = String.format(Locale.US, format, args);
        }

        String className = "<unknown>";
        // The first frame outside Logger2 is the caller, because every public method reaches here
        // through Logger2's own methods.
        StackTraceElement[] stackTraceElementArray = new Throwable().fillInStackTrace().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElementArray) {
            String clsName = stackTraceElement.getClassName();
            if (!clsName.equals(Logger2.class.getName())) {
                // Keeps the class name after the last dot, so an anonymous class shows as e.g.
                // "[12] PageRouter$1.run (456): text".
                className = clsName.substring(clsName.lastIndexOf('.') + 1)
                        + "." + stackTraceElement.getMethodName()
                        + " (" + stackTraceElement.getLineNumber() + ")";
                break;
            }
        }

        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), className, format);
    }
}
