/*
 * Sends clips through VideoUploader.uploadThumbnail and VideoFileUploader against the AppRun
 * server. Failures are forced by withholding a thumbnail frame or by server.failNext on a chosen
 * path. upload blocks by polling until the callback fires, or returns null after about five
 * seconds. A VideoInfo with a null videoId is how a failed upload shows.
 */
package com.cyrano.client.f.video;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrano.client.video.upload.UploadConfig;
import com.cyrano.client.video.upload.VideoFileUploader;
import com.cyrano.client.video.upload.model.UploadItem;
import com.cyrano.client.video.upload.model.VideoInfo;
import com.cyrano.zaozao.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video uploads as the answer editor makes them (the Application has set the uploader up): every failure reaches
 * the callback, as a video without id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoUploaderTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void missingFrameOrRefusedConfirmCompletesWithoutVideoId() throws Exception {
        // The clip is 100 KB of zero bytes, and no frame is registered for its path yet, so the
        // first upload has no thumbnail to send.
        File clip = clip("sea.mp4");
        VideoInfo noFrame = upload(clip);
        assertNotNull("no frame: the callback still comes", noFrame);
        assertNull(noFrame.videoId);

        // A frame at time 0 is registered for this exact path so the thumbnail can be made.
        // failNext then makes only the next confirm request fail.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        AppRun.server.failNext("/ucVideoUpload/confirm", 1);
        VideoInfo refused = upload(clip);
        assertNotNull(refused);
        assertNull("the server kept no video", refused.videoId);
        // A third upload with no failure queued gets a non-empty id. This shows the same clip goes
        // through once nothing fails.
        assertFalse(TextUtils.isEmpty(upload(clip).videoId));
    }

    @Test
    public void failedPartFailsTheWholeUpload() throws Exception {
        // Wraps the real session. After each part's info is fetched, it queues one failure for
        // that part's "/" + bucket + "/" + object key path, so every part upload is refused once.
        VideoUploadSession session = new VideoUploadSession("u24") {
            @Override
            public synchronized UploadItem getPartUploadInfo(String partNum, String uploadId, String uploadToken) {
                UploadItem item = super.getPartUploadInfo(partNum, uploadId, uploadToken);
                AppRun.server.failNext("/" + UploadConfig.bucketName + "/" + item.getObjectKey(), 1);
                return item;
            }
        };
        // uploadFile returns null when a part upload fails.
        assertNull(new VideoFileUploader(RuntimeEnvironment.getApplication(), session).uploadFile(clip("part.mp4").getPath()));
    }

    private static File clip(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100 * 1024]);
        out.close();
        return file;
    }

    /** The video the callback got, or null when none came. */
    private static VideoInfo upload(File clip) throws Exception {
        VideoInfo video = new VideoInfo();
        video.uid = "u24";
        video.title = "海";
        video.path = clip.getPath();
        // A one-element array lets the anonymous callback hand its result back to this method.
        final VideoInfo[] done = new VideoInfo[1];
        VideoUploader.uploadThumbnail(RuntimeEnvironment.getApplication(), video, new VideoUploadCallback() {
            @Override
            public void onComplete(VideoInfo video) {
                done[0] = video;
            }
        });
        // Up to 100 rounds of 50 ms. The looper is idled each round so callbacks posted to the
        // main thread are delivered.
        for (int i = 0; i < 100 && done[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done[0];
    }
}
