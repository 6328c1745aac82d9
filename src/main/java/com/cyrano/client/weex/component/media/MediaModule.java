/*
 * Lets Weex scripts take a photo, pick or crop an image, pick audio or video, and turn an image
 * file into a base64 data URI. Each picker method first stores a one-off ResultCallback in the
 * static sCallback, then starts the picker with its own request code. The result arrives later
 * through sCallback.onResult, never from within the calling method. Because sCallback holds one
 * handler, a newer call replaces any pending one. Image results report path, width and height,
 * while audio and video results report path and duration.
 */
package com.cyrano.client.weex.component.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateFormat;

import com.cyrano.client.util.ImageCompressor;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.util.StorageUtils;
import com.prilazo.fastpicker.model.AudioItem;
import com.prilazo.fastpicker.model.ImageItem;
import com.prilazo.fastpicker.model.VideoItem;
import com.prilazo.fastpicker.MediaPicker;
import com.prilazo.fastpicker.MediaUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 拍照、相册、裁剪等模块
 */
public class MediaModule extends WXModule {
    public static final String NAME = "media";

    /**
     * Request codes let each stored handler recognise the result meant for it, so the five values
     * only need to differ from one another.
     */
    private final int TAKE_PICTURE_CODE = 100;
    private final int TAKE_GALLERY_CODE = 101;
    private final int TAKE_CROP_CODE = 102;
    private final int TAKE_AUDIO_CODE = 103;
    private final int TAKE_VIDEO_CODE = 104;

    private final String KEY_PATH = "path";
    private final String KEY_WIDTH = "width";
    private final String KEY_HEIGHT = "height";
    private final String KEY_DURATION = "duration";

    /**
     * This is the single shared slot for the pending handler. It is public and static, so code
     * holding no module reference can deliver a result, and every picker call overwrites it.
     */
    public static ResultCallback sCallback;

    /**
     * Names the file after the current time to the second in the public pictures directory, so two
     * calls within the same second map to the same path. Parent directories are created first so
     * the camera or cropper can write the file there.
     */
    private File createFile() {
        String parentPath = StorageUtils.getPublicDirectory(Environment.DIRECTORY_PICTURES);
        String baseName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File file = new File(parentPath, baseName);
        file.getParentFile().mkdirs();

        return file;
    }

    @JSMethod(uiThread = true)
    public void takePicture(final JSCallback callback) {
        Logger2.debug("takePicture was called");

        // The file is fixed before the camera starts so the handler can later read back the exact
        // path the picture was written to.
        final File file = createFile();
        sCallback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                // The returned intent is not read here. Width and height come from the saved file
                // through getBitmapOptions.
                if (requestCode == TAKE_PICTURE_CODE && callback != null) {
                    String path = file.getAbsolutePath();

                    BitmapFactory.Options options = ImageCompressor.getInstance().getBitmapOptions(path);

                    Map<String, String> result = new HashMap<>();
                    result.put(KEY_PATH, path);
                    result.put(KEY_WIDTH, String.valueOf(options.outWidth));
                    result.put(KEY_HEIGHT, String.valueOf(options.outHeight));

                    callback.invoke(result);
                }
            }
        };

        MediaPicker.takePicture((Activity) mWXSDKInstance.getContext(), file, TAKE_PICTURE_CODE);
    }

    @JSMethod(uiThread = true)
    public void takeGallery(final JSCallback callback) {
        Logger2.debug("takeGallery was called");

        sCallback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                // Null data means no item came back, so the script's callback is never invoked.
                if (requestCode == TAKE_GALLERY_CODE && data != null) {
                    // The content Uri is resolved to a file path first, and the width and height
                    // lookup then reads that path.
                    ImageItem info = MediaUtils.getImageInfo(mWXSDKInstance.getContext(), data.getData());

                    if (callback != null) {
                        BitmapFactory.Options options = ImageCompressor.getInstance().getBitmapOptions(info.path);

                        Map<String, String> result = new HashMap<>();
                        result.put(KEY_PATH, info.path);
                        result.put(KEY_WIDTH, String.valueOf(options.outWidth));
                        result.put(KEY_HEIGHT, String.valueOf(options.outHeight));

                        callback.invoke(result);
                    }
                }
            }
        };

        MediaPicker.pickImage((Activity) mWXSDKInstance.getContext(), TAKE_GALLERY_CODE);
    }

    @JSMethod(uiThread = true)
    public void takeCrop(final String path, final int w, final int h, final JSCallback callback) {

        Logger2.debug("takeCrop was called");

        // The cropped output goes to a fresh timestamped file, separate from the source path
        // passed in.
        final File file = createFile();

        sCallback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                // Success is judged by the output file existing, since this handler never reads
                // the returned intent.
                if (requestCode == TAKE_CROP_CODE && file.exists() && callback != null) {
                    String path = file.getAbsolutePath();

                    BitmapFactory.Options options = ImageCompressor.getInstance().getBitmapOptions(path);

                    Map<String, String> result = new HashMap<>();
                    result.put(KEY_PATH, path);
                    result.put(KEY_WIDTH, String.valueOf(options.outWidth));
                    result.put(KEY_HEIGHT, String.valueOf(options.outHeight));

                    callback.invoke(result);
                }
            }
        };

        MediaPicker.cropImage((Activity) mWXSDKInstance.getContext(), new File(path), file, w, h, TAKE_CROP_CODE);
    }

    @JSMethod(uiThread = true)
    public void base64(String path, JSCallback callback) {
        Logger2.debug("base64 was called");

        // Runs synchronously on the UI thread. The returned string gets a prefix that turns it
        // into a data URI such as "data:image/jpg;base64,...".
        String result = ImageCompressor.getInstance().compressToBase64(path);

        if (callback != null) {
            callback.invoke("data:image/jpg;base64," + result);
        }

    }

    @JSMethod(uiThread = true)
    public void takeAudio(final JSCallback callback) {
        Logger2.debug("takeAudio was called");

        sCallback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                // Audio and video both go through pickMedia and differ only by request code, which
                // is how each handler tells its result apart.
                if (requestCode == TAKE_AUDIO_CODE && data != null) {
                    AudioItem info = MediaUtils.getAudioInfo(mWXSDKInstance.getContext(), data.getData());

                    if (callback != null) {
                        Map<String, String> result = new HashMap<>();
                        result.put(KEY_PATH, info.path);
                        result.put(KEY_DURATION, String.valueOf(info.duration));

                        callback.invoke(result);
                    }
                }
            }
        };

        MediaPicker.pickMedia((Activity) mWXSDKInstance.getContext(), TAKE_AUDIO_CODE);
    }

    @JSMethod(uiThread = true)
    public void takeVideo(final JSCallback callback) {
        Logger2.debug("takeVideo was called");

        sCallback = new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent data) {
                if (requestCode == TAKE_VIDEO_CODE && data != null) {
                    VideoItem info = MediaUtils.getFileFromUri(mWXSDKInstance.getContext(), data.getData());

                    if (callback != null) {
                        Map<String, String> result = new HashMap<>();
                        result.put(KEY_PATH, info.path);
                        result.put(KEY_DURATION, String.valueOf(info.duration));

                        callback.invoke(result);
                    }
                }
            }
        };

        MediaPicker.pickMedia((Activity) mWXSDKInstance.getContext(), TAKE_VIDEO_CODE);
    }

    /**
     * Links the result source to the handler stored in sCallback. Implementations must check
     * requestCode themselves, because one slot serves every request type.
     */
    public interface ResultCallback {
        /**
         * 处理返回的结果
         *
         * @param requestCode 请求码
         * @param data       返回的数据
         */
        void onResult(int requestCode, Intent data);
    }

}
