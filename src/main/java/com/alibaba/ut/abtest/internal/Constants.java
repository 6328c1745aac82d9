/*
 * Shared constants: directory names built with the platform separator, giving /UT_AB and
 * /UT_AB/File on Android, and the UTF-8 Charset used when hashing strings.
 */
package com.alibaba.ut.abtest.internal;

import java.io.File;
import java.nio.charset.Charset;

public interface Constants {

    public static interface PathConstants {

        String rootDirName = File.separator + "UT_AB";

        String fileDirName = rootDirName + File.separator + "File";
    }

    public static interface CharsetConstants {

        /**
         * Charset for UTF-8 encoding.
         */
        public static final Charset utf8Charset = Charset.forName("UTF-8");
    }
}
