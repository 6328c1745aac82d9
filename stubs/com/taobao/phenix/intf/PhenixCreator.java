/* Stand-in for Phenix (com.taobao.phenix, an image loader, not rebuilt here): load(url).into(view) fetches the
 * URL over okhttp (through ServerSetting.rewrite), keeps the bytes in a size-capped disk cache and the bitmap in
 * a memory cache, and sets the decoded bitmap on the main thread unless the view has been given another URL
 * since. See README, "Stand-ins". */
package com.taobao.phenix.intf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.cyrano.client.http.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Request;
import okhttp3.Response;

public class PhenixCreator {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Phenix phenix;
    private final String url;

    PhenixCreator(Phenix phenix, String url) {
        this.phenix = phenix;
        this.url = url;
    }

    public void into(final ImageView view) {
        synchronized (phenix.targets) {
            phenix.targets.put(view, url);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = phenix.memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        phenix.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch();
                if (bitmap == null) {
                    return;
                }
                phenix.memoryCache.put(url, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        String latest;
                        synchronized (phenix.targets) {
                            latest = phenix.targets.get(view);
                        }
                        if (url.equals(latest)) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch() {
        File file = phenix.diskDir == null ? null : new File(phenix.diskDir, Integer.toHexString(url.hashCode())
                + "_" + url.length());
        try {
            byte[] bytes = file != null && file.isFile() ? read(file) : null;
            if (bytes == null) {
                Response response = phenix.client.newCall(new Request.Builder()
                        .url(ServerSetting.rewrite(url)).build()).execute();
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.w("Phenix", "load " + url + " failed: " + response.code());
                        return null;
                    }
                    bytes = response.body().bytes();
                } finally {
                    response.close();
                }
                if (file != null) {
                    write(file, bytes);
                }
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | IllegalArgumentException e) {
            Log.w("Phenix", "load " + url + " failed: " + e);
            return null;
        }
    }

    private static byte[] read(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            file.setLastModified(System.currentTimeMillis());
            return bytes;
        } finally {
            in.close();
        }
    }

    /** Writes the entry, then drops the oldest entries while the cache is over its cap. */
    private void write(File file, byte[] bytes) throws IOException {
        synchronized (phenix) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            File[] entries = file.getParentFile().listFiles();
            if (entries == null) {
                return;
            }
            Arrays.sort(entries, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            long total = 0;
            for (File entry : entries) {
                total += entry.length();
            }
            for (int i = 0; i < entries.length && total > phenix.diskMaxSize; i++) {
                total -= entries[i].length();
                entries[i].delete();
            }
        }
    }
}
