/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss.common.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    /** Reads exactly length bytes; throws EOFException if the stream ends first. */
    public static byte[] readStreamAsBytesArray(InputStream in, int length) throws IOException {
        byte[] out = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(out, off, length - off);
            if (n < 0) {
                throw new EOFException("stream ended after " + off + " of " + length + " bytes");
            }
            off += n;
        }
        return out;
    }
}
