package com.cyrano.socialsdk.util;

import android.util.Log;

import java.util.Locale;

/**
 * 调试日志封装
 */
public class Logger2 {
    private static String tag;
    /**
     * Debug output is on by default until setConfig turns it off.
     */
    private static boolean debugEnabled = true;

    static {
        tag = Logger2.class.getName();
    }

    public static void setConfig(String tag, boolean debugEnabled) {
        Logger2.tag = tag;
        Logger2.debugEnabled = debugEnabled;
    }

    public static boolean isDebug() {
        // With debugEnabled false, debug lines still print when the tag's level is raised to DEBUG
        // through the log.tag system property.
        return debugEnabled || Log.isLoggable(tag, Log.DEBUG);
    }

    ///////////////////////////////////////////////////////////////////////////
    // region public method, error methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 输出错误日志
     *
     * @param format 字符串模版
     * @param args   模版参数
     */
    public static void error(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    /**
     * 输出错误日志
     *
     * @param tr     The Throwable to log.
     * @param format 字符串模版
     * @param args   模版参数
     */
    public static void error(Throwable tr, String format, Object... args) {
        Log.e(tag, formatMessage(format, args), tr);
    }


    /**
     * 输出调试日志
     *
     * @param format 字符串模版
     * @param args   模版参数
     */
    public static void debug(String format, Object... args) {
        if (isDebug()) {
            Log.d(tag, formatMessage(format, args));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // endregion public method, error methods
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region private method, format methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 格式化消息
     *
     * @param format 字符串模版
     * @param args   模版参数
     * @return 带线程号和调用位置的消息
     */
    private static String formatMessage(String format, Object... args) {

        // Formatting happens only when args are given. A message with a literal '%' and no args is
        // logged unchanged.
        if (args != null && args.length >= 1) {
            format = String.format(Locale.US, format, args);
        }

        String className = "<unknown>";
        // The first frame outside Logger2 is the caller. Inner classes show with their '$' suffix,
        // e.g. "WeiboLogin$1".
        StackTraceElement[] stackTraceElementArray = new Throwable().fillInStackTrace().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElementArray) {
            String clsneme = stackTraceElement.getClassName();

            if (!clsneme.equals(Logger2.class.getName())) {
                className = clsneme.substring(clsneme.lastIndexOf('.') + 1)
                        + "." + stackTraceElement.getMethodName()
                        + " (" + stackTraceElement.getLineNumber() + ")";
                break;
            }

        }

        // Produces, for example, "[1] MainActivity.onCreate (42): text", where 1 is the thread id.
        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), className, format);
    }

    ///////////////////////////////////////////////////////////////////////////
    // endregion private method, format methods
    ///////////////////////////////////////////////////////////////////////////
}
