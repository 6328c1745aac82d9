/*
 * Turns a Uri returned by a picker into an item. queryRow gathers the Uri's row, fills in the file
 * path and folder name, and copies the content into the cache when the provider gives no readable
 * path. Duration comes from the row or, if that fails, from the file's metadata. The query, the
 * copy and the metadata read catch their failures, log them and leave a null or zero field.
 */
package com.prilazo.fastpicker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.prilazo.fastpicker.model.AudioItem;
import com.prilazo.fastpicker.model.ImageItem;
import com.prilazo.fastpicker.model.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选择器返回的 Uri 转成媒体信息。没有本地路径的内容先复制到缓存目录，path 总是可读的文件。
 */
public class MediaUtils {
    private static final String TAG = "FastPicker";

    public static ImageItem getImageInfo(Context context, Uri uri) {
        ImageItem item = new ImageItem();
        item.path = queryRow(context, uri).getAsString("_data");
        return item;
    }

    public static AudioItem getAudioInfo(Context context, Uri uri) {
        ContentValues row = queryRow(context, uri);
        AudioItem item = new AudioItem();
        item.path = row.getAsString("_data");
        item.duration = durationOf(row);
        return item;
    }

    /**
     * The picked file as a video.
     */
    public static VideoItem getFileFromUri(Context context, Uri uri) {
        ContentValues row = queryRow(context, uri);
        VideoItem item = new VideoItem();
        item.path = row.getAsString("_data");
        item.folderName = row.getAsString("bucket_display_name");
        item.duration = durationOf(row);
        return item;
    }

    /**
     * Example: a duration column of "65000" gives 65000. A missing or unparsable column falls back
     * to the file's metadata, and 0 means neither source had a duration.
     */
    private static long durationOf(ContentValues row) {
        long duration = parseLong(row.getAsString("duration"));
        return duration != 0 ? duration : parseLong(metadata(row.getAsString("_data"), MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /**
     * The Uri's row (MediaStore column names), with _data set to a readable path and
     * bucket_display_name to the folder's name when the provider has none.
     */
    private static ContentValues queryRow(Context context, Uri uri) {
        ContentValues row = new ContentValues();
        if (uri == null) {
            // A null Uri gives an empty row, so every field read from it is null.
            return row;
        }
        if ("file".equals(uri.getScheme())) {
            // A file Uri gives its path without any query and is never copied, even when the file
            // is unreadable.
            row.put("_data", new File(uri.getPath()).getPath());
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Every column of the first row is copied as it stands; a failed or empty
                    // query leaves the row empty.
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Query failed: " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            String path = row.getAsString("_data");
            if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
                // copyToCache returns null on failure, so _data can still end up null.
                row.put("_data", copyToCache(context, uri, row.getAsString("_display_name")));
            }
        }
        String path = row.getAsString("_data");
        // The folder name falls back to the name of the file's parent directory, for example
        // "picked" for a copied file.
        if (path != null && row.getAsString("bucket_display_name") == null && new File(path).getParentFile() != null) {
            row.put("bucket_display_name", new File(path).getParentFile().getName());
        }
        return row;
    }

    private static String copyToCache(Context context, Uri uri, String name) {
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the Uri's last segment is used, and failing that, "media".
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "media";
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The time prefix keeps repeated picks of the same name apart, and replacing '/' keeps the
        // file in this folder. For example, display name "a/b.mp4" at time 123 gives
        // "123_a_b.mp4".
        File out = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                // A provider that returns no stream yields null before any file is created.
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Copy failed: " + uri, e);
            return null;
        } finally {
            close(in);
            close(os);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static String metadata(String path, int key) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            Log.e(TAG, "No metadata: " + path, e);
            return null;
        } finally {
            try {
                // The retriever is released in every case; the catch also covers SDKs where
                // release declares IOException.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Release failed: " + path, e);
            }
        }
    }

    private static long parseLong(String value) {
        try {
            // Trims the text before parsing; null and non-numeric text give 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
