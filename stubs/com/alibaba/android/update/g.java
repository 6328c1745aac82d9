/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update;

import com.cyrano.client.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class g {
    /** The stored path value: the file URI, URL-encoded (UTF-8). */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file URI back from the stored path value (URL-decoded, UTF-8); "" when there is none. */
    public static String decode(String text) {
        try {
            return text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the file's md5 (hex, any case) equals md5; false when either is missing. */
    public static boolean l(String path, String md5) {
        String actual = path == null ? null : FileUtils.md5(path);
        return actual != null && md5 != null && actual.equalsIgnoreCase(md5.trim());
    }
}
