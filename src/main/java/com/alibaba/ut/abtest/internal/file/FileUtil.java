/*
 * Persists Java-serialized objects in a subdirectory of the app's files directory. saveObject
 * writes the object to a .tmp file, then copies it into the subdirectory under its final name and
 * deletes the temp; loadObject reads the final file back. Both are static synchronized, so a save
 * and a load through this class never overlap. Failures go to ErrorReporter and come back as false
 * or null instead of being thrown.
 */
package com.alibaba.ut.abtest.internal.file;

import android.os.Environment;

import com.alibaba.ut.abtest.internal.ABContext;
import com.alibaba.ut.abtest.internal.util.ErrorReporter;
import com.alibaba.ut.abtest.internal.util.FileHelper;
import com.alibaba.ut.abtest.internal.util.TraceLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具类
 * 
 */
public class FileUtil {

    /**
     * 获得外部维度的存储目录{@link Context#getExternalFilesDir}
     * 
     * @return
     */
    private static File getFileDir(String subDir, boolean defaultFilesDir) {
        File path = null;
        // External files storage is tried only when defaultFilesDir is true and storage is mounted
        // or not removable; both callers here pass false, so they use getFilesDir.
        if (defaultFilesDir && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
            path = ABContext.getInstance().getContext().getExternalFilesDir(null);
        }
        if (path == null) {
            // 通过Context#getFilesDir方法获得的文件存放在私有目录（如：/data/data/package name/files）下，其他应用没有读写权限
            path = ABContext.getInstance().getContext().getFilesDir();
        }
        if (path == null) {
            TraceLogger.info("AntFileUtil", "getExternalFilesDir path null");
            return null;
        }

        // subDir is appended as raw text, so it needs a leading separator, as the Constants names
        // have: a files dir of /files plus /UT_AB/File gives /files/UT_AB/File.
        StringBuilder builder = new StringBuilder(path.getAbsolutePath());
        builder.append(subDir);

        path = new File(builder.toString());
        // mkdir makes only the last path level and its result is not checked, so an existing
        // directory passes through unchanged.
        path.mkdir();
        return path;
    }

    /**
     * 获得私有的缓存目录{@link Context#getCacheDir}
     * 
     * @return
     */
    private static File getCacheDir() {
        return ABContext.getInstance().getContext().getCacheDir();
    }

    /**
     * 复制单个文件
     * 
     * @param oldPath 原文件
     * @param newPath 复制后的文件
     * @return true when the whole file was copied
     */
    private static boolean copyFile(File oldPath, File newPath) {
        // Deletes the target first. Errors are reported, not thrown, and give false.
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            if (newPath.exists()) {// 文件存在时
                newPath.delete();
            }

            inStream = new FileInputStream(oldPath); // 读入原文件
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read reports end of file.
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            fs.flush();
            return true;
        } catch (Throwable t) {
            ErrorReporter.report("AntFileUtil", t);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }

            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 保存对象
     *
     * @param o 要保存的对象
     * @param subDir 子目录
     * @param fileName 持久化文件的名字
     * @return true表示保存成功，false表示保存失败
     */
    public static synchronized boolean saveObject(Object o, String subDir, String fileName) {
        long startTime = System.currentTimeMillis();

        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        boolean ok = true;
        File cacheFile = null;
        try {
            // 创建临时文件
            cacheFile = new File(FileUtil.getCacheDir(), fileName + ".tmp");
            // canWrite returns false for a file that does not exist yet, so the cache directory is
            // used only when a writable leftover .tmp is already there; otherwise the temp goes
            // into the files subdirectory.
            if (!cacheFile.canWrite()) {
                TraceLogger.info("AntFileUtil", "cache dir cannot write, use file menu");
                cacheFile = new File(FileUtil.getFileDir(subDir, false), fileName + ".tmp");
            }

            FileHelper.prepareFile(cacheFile);
            // Any leftover temp is deleted and recreated so the write starts from an empty file.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.createNewFile();

            fos = new FileOutputStream(cacheFile);

            oos = new ObjectOutputStream(new BufferedOutputStream(fos));

            oos.writeObject(o);
            oos.flush();
            // Closing the object stream flushes its buffer into the file; the finally block closes
            // only fos, which matters on the error path.
            oos.close();
        } catch (Throwable t) {
            ok = false;
            ErrorReporter.report("AntFileUtil", t);
        } finally {
            // 关闭
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a temp that was fully written gets copied; the final file is deleted first, and
        // copyFile deletes it again before writing.
        if (ok) {
            try {
                File file = new File(FileUtil.getFileDir(subDir, false), fileName);
                if (file.exists()) {
                    file.delete();
                }

                // 复制文件
                ok = copyFile(cacheFile, file);

                // 删除临时文件
                cacheFile.delete();
            } catch (Throwable t) {
                ErrorReporter.report("AntFileUtil", t);
                // An exception here returns the current ok value and skips the timing log.
                return ok;
            }
        }

        try {
            TraceLogger.info("AntFileUtil", "persistentObject end cost " + String.valueOf(System.currentTimeMillis() - startTime) + "ms");
        } catch (Throwable t) {
            ErrorReporter.report("AntFileUtil", t);
        }

        return ok;
    }

    /**
     * 读取保存在本地的对象
     *
     * @param subDir 子目录
     * @param fileName 持久化文件的名字
     * @return 返回读取到的对象
     */
    public static synchronized Object loadObject(String subDir, String fileName) {
        long startTime = System.currentTimeMillis();

        Object result = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // Reads the same files-subdirectory path saveObject copies to; a missing file returns
            // null without reporting an error.
            File file = new File(FileUtil.getFileDir(subDir, false), fileName);
            if (!file.exists()) {
                TraceLogger.info("AntFileUtil", "restoreObject file not exist");
                return result;
            }

            fis = new FileInputStream(file);
            ois = new ObjectInputStream(new BufferedInputStream(fis));
            // Any read or class-loading failure is reported and leaves the result null.
            result = ois.readObject();
            ois.close();
        } catch (Throwable t) {
            ErrorReporter.report("AntFileUtil", t);
        } finally {
            // 关闭
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The timing log sits in finally, so it also runs after the missing-file early return.
            TraceLogger.info("AntFileUtil", "restoreObject end cost " + String.valueOf(System.currentTimeMillis() - startTime) + "ms");
        }

        return result;
    }
}
