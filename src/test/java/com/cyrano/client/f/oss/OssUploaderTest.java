/*
 * Uploads freshly drawn PNG files through OssUploader.uploadImage against the server AppRun
 * starts, and records the callbacks in a Recorder. The caller polls until either a URL or a
 * failure code arrives, idling the main looper so that callbacks posted there get delivered. The
 * success test checks the object key, the last progress report and the bytes served back from the
 * URL. The failure test points ServerSetting.PROPERTY at a port that nothing listens on.
 */
package com.cyrano.client.f.oss;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.util.FileUtils;
import com.cyrano.zaozao.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picture uploads as the ask page and the answer editor make them (the Application has set the uploader up):
 * success with its progress and the CDN URL that serves the object back, and the failure a page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OssUploaderTest {
    /**
     * Prefix of every success URL. The rest of the URL is the object key used to read the stored
     * bytes back from the server.
     */
    private static final String CDN = "https://cdn.example/";

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void pictureIsStoredUnderItsMd5AndServedAtTheCdnUrl() throws Exception {
        File file = picture("sky.png");
        Recorder r = new Recorder();
        OssUploader.uploadImage(file.getPath(), r);
        r.await();
        assertNull(r.failure);
        // The URL must begin with the CDN prefix and end with "/" + FileUtils.md5 of the file path
        // + ".png". On failure the assertion message shows the actual URL.
        assertTrue(r.url, r.url.startsWith(CDN) && r.url.endsWith("/" + FileUtils.md5(file.getPath()) + ".png"));
        byte[] stored = AppRun.server.getObject(r.url.substring(CDN.length()));
        // The last progress report must give current equal to total equal to the stored size,
        // which shows the whole object was counted.
        long[] last = r.progress.get(r.progress.size() - 1);
        assertEquals(stored.length, last[0]);
        assertEquals(stored.length, last[1]);
        // The CDN URL passes through ServerSetting.rewrite before it is fetched. The body must
        // match the stored bytes exactly.
        Response served = new OkHttpClient().newCall(new Request.Builder().url(ServerSetting.rewrite(r.url)).build()).execute();
        assertArrayEquals(stored, served.body().bytes());
    }

    @Test
    public void unreachableStoreFailsWithTheLocalCode() throws Exception {
        // Binding port 0 on loopback (backlog 1) lets the system pick a free port. The socket is
        // closed just after, so that port then refuses connections.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String server = System.getProperty(ServerSetting.PROPERTY);
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        Recorder r = new Recorder();
        try {
            OssUploader.uploadImage(picture("lost.png").getPath(), r);
            r.await();
        } finally {
            // Restored in finally so that later tests talk to the real server even if the upload
            // throws.
            System.setProperty(ServerSetting.PROPERTY, server);
        }
        assertNull(r.url);
        // A connection that never opens is reported with the code "0" and no URL.
        assertEquals("0", r.failure);
    }

    private static File picture(String name) throws Exception {
        // The nanoTime prefix gives each call a new file name, so runs never reuse an earlier
        // picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The alpha is forced to ff and the low bits come from nanoTime. For example, low bits
        // 0x12345678 give 0xff345678, so each picture's pixels differ.
        bitmap.eraseColor(0xff000000 | (int) System.nanoTime());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Collects every upload callback. await reads url and failure to decide when the upload is
     * over.
     */
    private static class Recorder implements UploadCallback {
        final List<long[]> progress = new ArrayList<>();
        String url;
        String failure;

        @Override
        public void onUploadProgress(long current, long total) {
            progress.add(new long[]{current, total});
        }

        @Override
        public void onUploadSuccess(String path, String url) {
            this.url = url;
        }

        @Override
        public void onUploadFailure(String code, String message) {
            failure = code;
        }

        void await() throws Exception {
            // At most 100 rounds of 50 ms, about five seconds. The main looper is idled each round
            // because the uploader's callbacks may be posted there.
            for (int i = 0; i < 100 && url == null && failure == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
