/*
 * Converts dp to pixels with the system density, e.g. 10 dp at density 2.75 gives 27.5, which
 * rounds to 28.
 */
package com.cyrano.client.util;

import android.content.res.Resources;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

    /**
     * dp 转 px, 按系统屏幕密度, 四舍五入 (负值同样换算)
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
