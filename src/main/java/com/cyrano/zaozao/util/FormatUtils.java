/*
 * Formats millisecond play times as clock strings and large counts with a k suffix.
 */
package com.cyrano.zaozao.util;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * 格式化播放时间
 */
public class FormatUtils {

    /**
     * Durations outside (0, 24 h) give "00:00"; 3,725,000 ms gives "1:02:05" and 65,000 ms gives
     * "01:05".
     */
    public static String formatTime(long duration) {
        String time = "00:00";

        if (duration > 0 && duration < 24 * 60 * 60 * 1000) {

            duration /= 1000;

            long second = duration % 60;

            long minute = duration / 60 % 60;

            long hour = duration / 3600;

            StringBuilder builder = new StringBuilder();

            Formatter format = new Formatter(builder, Locale.getDefault());

            if (hour > 0) {
                time = format.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                time = format.format("%02d:%02d", minute, second).toString();
            }
        }

        return time;

    }

    public static String formatCount(int count) {
        // Counts over 1000 are divided by 1000 with one decimal, so 1500 gives "1.5k"; 1000 itself
        // stays "1000".
        return count > 1000 ? new DecimalFormat("0.0").format(count / 1000f) + "k" : String.valueOf(count);
    }
}
