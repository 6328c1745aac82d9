/* Stand-in for ImageStrategyDecider (com.taobao.tao.util, a CDN image-size picker, not rebuilt here): the
 * replacement server serves images as stored, so the URL keeps its path; only a scheme-less "//host/path"
 * gets "https:". See README, "Stand-ins". */
package com.taobao.tao.util;

public class ImageStrategyDecider {

    public static String decideUrl(String url, int width, int height, Object extra) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
