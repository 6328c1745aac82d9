package com.cyrano.socialsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * 从 InputStream 中读取文本内容
     *
     * @param in          输入流
     * @param closeStream 读取完毕后是否关闭输入流
     * @return 输入流中读取到的内容
     * @throws IOException
     */
    public static String readToString(InputStream in, boolean closeStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int b = -1;
        // Reads one byte per call.
        while (-1 != (b = in.read())) {

            out.write(b);

        }

        if (closeStream) {
            in.close();
        }

        // Decodes with the platform default charset. If read throws, the stream is left open even
        // when closeStream is true.
        return out.toString();
    }
}
