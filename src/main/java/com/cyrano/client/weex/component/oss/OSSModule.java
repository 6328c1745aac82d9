/*
 * Bridges three OssUploader entry points to Weex scripts: public images, private images and
 * general media files. Each builds the same UploadCallback, which turns progress, success and
 * failure events into string maps tagged by a "state" key. All of them go back through the one JS
 * callback the script passed in. invokeAndKeepAlive is used for every event so that callback
 * survives many progress reports before the final message.
 */
package com.cyrano.client.weex.component.oss;

import com.cyrano.client.f.oss.OssUploader;
import com.cyrano.client.f.oss.UploadCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * OSS 上传模块
 */
public class OSSModule extends WXModule {
    public static final String NAME = "oss";

    /**
     * These keys are shared by all result maps. "state" is always present and decides which of the
     * other keys appear.
     */
    private final String KEY_STATE = "state";
    private final String KEY_CURRENT_SIZE = "current";
    private final String KEY_TOTAL_SIZE = "total";
    private final String KEY_ORIGINAL_FILE = "original";
    private final String KEY_TARGET_FILE = "target";
    private final String KEY_ERROR_CODE = "code";
    private final String KEY_ERROR_MSG = "msg";


    @JSMethod(uiThread = true)
    public void uploadImage(String path, final JSCallback callback) {

        OssUploader.uploadImage(path, new UploadCallback() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize) {
                // Sizes are sent as decimal strings. For example, current 512 and total 2048
                // become {"state":"progress","current":"512","total":"2048"}, and the script works
                // out the 25% itself.
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "progress");
                result.put(KEY_CURRENT_SIZE, String.valueOf(currentSize));
                result.put(KEY_TOTAL_SIZE, String.valueOf(totalSize));

                // A plain invoke would consume the callback on the first progress report, so
                // keeping it alive is what lets later events arrive.
                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onUploadSuccess(String original, String target) {
                // original and target are passed through unchanged from the uploader.
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "success");
                result.put(KEY_ORIGINAL_FILE, original);
                result.put(KEY_TARGET_FILE, target);

                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onUploadFailure(String code, String message) {
                // The failure map carries the uploader's code and message verbatim.
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "fail");
                result.put(KEY_ERROR_CODE, code);
                result.put(KEY_ERROR_MSG, message);

                callback.invokeAndKeepAlive(result);
            }
        });
    }

    @JSMethod(uiThread = true)
    public void uploadPrivateImage(String path, final JSCallback callback) {

        // Uses the same event mapping as uploadImage, and only the uploader entry point differs,
        // so scripts can parse both with one handler.
        OssUploader.uploadPrivateImage(path, new UploadCallback() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize) {
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "progress");
                result.put(KEY_CURRENT_SIZE, String.valueOf(currentSize));
                result.put(KEY_TOTAL_SIZE, String.valueOf(totalSize));

                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onUploadSuccess(String original, String target) {
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "success");
                result.put(KEY_ORIGINAL_FILE, original);
                result.put(KEY_TARGET_FILE, target);

                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onUploadFailure(String code, String message) {
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "fail");
                result.put(KEY_ERROR_CODE, code);
                result.put(KEY_ERROR_MSG, message);

                callback.invokeAndKeepAlive(result);
            }
        });
    }

    @JSMethod(uiThread = true)
    public void uploadFile(String path, final JSCallback callback) {
        // Uses uploadMedia but keeps the same result format, so a script's handler need not know
        // which upload produced the events.
        OssUploader.uploadMedia(path, new UploadCallback() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize) {
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "progress");
                result.put(KEY_CURRENT_SIZE, String.valueOf(currentSize));
                result.put(KEY_TOTAL_SIZE, String.valueOf(totalSize));

                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onUploadSuccess(String original, String target) {
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "success");
                result.put(KEY_ORIGINAL_FILE, original);
                result.put(KEY_TARGET_FILE, target);

                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onUploadFailure(String code, String message) {
                Map<String, String> result = new HashMap<>();
                result.put(KEY_STATE, "fail");
                result.put(KEY_ERROR_CODE, code);
                result.put(KEY_ERROR_MSG, message);

                callback.invokeAndKeepAlive(result);
            }
        });
    }
}
