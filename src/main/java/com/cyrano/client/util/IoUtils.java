/*
 * Stream helpers that read a whole stream into memory and close streams without throwing.
 */
package com.cyrano.client.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 流读写工具
 */
public class IoUtils {

    /**
     * 读完整个流并关闭它. 流为 null 或读取失败时返回 null.
     */
    public static String readString(InputStream in, Charset charset) {
        if (in == null) {
            return null;
        }
        try {
            // The stream is closed whether reading succeeds or fails, and a failure returns null
            // rather than partial text.
            return new String(readBytes(in), charset);
        } catch (IOException e) {
            Logger2.errorWithException(e, "readString failed");
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Reads to the end of the stream but leaves closing to the caller.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                // An IOException on close is ignored, so this can be called from finally blocks.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
