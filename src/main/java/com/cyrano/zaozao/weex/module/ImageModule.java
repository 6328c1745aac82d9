/*
 * Lets Weex JavaScript pick an image, upload it and get back its address. uploadImage stores a
 * result handler in the static sCallback and then opens the picker with request code 103; the work
 * continues only when sCallback.onActivityResult is called with that code and the returned Intent.
 * The handler resolves the picked Uri to a file path, compresses that file to Base64 within 720 by
 * 1080 at quality 100, URL-encodes it and posts it through ApiClient. It then answers the script
 * with a map holding "result" and "data".
 */
package com.cyrano.zaozao.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.media.ImagePicker;
import com.cyrano.client.media.ImageResolver;
import com.cyrano.client.util.BitmapUtils;
import com.cyrano.client.util.Logger;
import com.cyrano.zaozao.api.ApiCallback;
import com.cyrano.zaozao.api.ApiClient;
import com.cyrano.zaozao.api.ApiResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Weex 图片相关 JSBrige
 */
public class ImageModule extends WXModule {

    /**
     * Carries the picker's request code and result Intent to the handler set in uploadImage, which
     * ignores every other code.
     */
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, Intent data);
    }

    private final int TAKE_IMAGE_CODE = 103;

    //图片存储尺寸
    private final int BITMAP_MAX_WIDTH = 720;
    private final int BITMAP_MAX_HEIGHT = 1080;
    private final int BITMAP_COMPRESS_QUALITY = 100;

    private final String KEY_RESULT = "result";

    private final int RESULT_SUCCESS = 1;
    private final int RESULT_FAILURE = 0;

    private final String KEY_DATA = "data";

    public static final String NAME = "image";
    /**
     * Static and replaced on every uploadImage call, so only the most recent call's JSCallback can
     * get a reply.
     */
    public static ActivityResultCallback sCallback;

    @JSMethod(uiThread = true)
    public void uploadImage(final JSCallback callback) {
        Logger.d("takeGallery was called");
        // The picker has to be started from an Activity; with any other context the method returns
        // and the callback is never invoked.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            Logger.e("when call takeGallery mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }

        sCallback = new ActivityResultCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // A null Intent or a different request code ends here without a reply, and so does
                // an empty Base64 result below.
                if (TAKE_IMAGE_CODE == requestCode && null != data) {
                    Uri uri = data.getData();
                    String path = ImageResolver.resolve(mWXSDKInstance.getContext(), uri).path;
                    String base64 = BitmapUtils.compressToBase64(path,
                            BITMAP_MAX_WIDTH,
                            BITMAP_MAX_HEIGHT,
                            BITMAP_COMPRESS_QUALITY);

                    if (!TextUtils.isEmpty(base64)) {
                        // URL-encoding turns characters such as '+', '/' and '=' into percent
                        // escapes before the text is attached to the request.
                        base64 = URLEncoder.encode(base64);

                        HttpRequest request = new HttpRequest("https://api.example/upload/uploadUserImg", HttpRequest.Method.POST);

                        request.G("ext", "png");
                        request.G("type", "99");
                        request.G("content", base64);

                        ApiClient.execute(request, new ApiCallback() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                Map<String, Object> res = new HashMap<>();
                                // A response with no "url" counts as a failure, giving result 0
                                // and data -1; a non-empty url gives result 1 with the url as
                                // data.
                                String url = response.data.optString("url");
                                if (TextUtils.isEmpty(url)) {
                                    Logger.e("the url is empty");
                                    res.put(KEY_RESULT, RESULT_FAILURE);
                                    res.put(KEY_DATA, -1);
                                    if (null != callback) {
                                        callback.invoke(res);
                                    }
                                } else {
                                    res.put(KEY_RESULT, RESULT_SUCCESS);
                                    res.put(KEY_DATA, url);
                                    if (null != callback) {
                                        callback.invoke(res);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                if (null != callback) {
                                    Map<String, Object> res = new HashMap<>();
                                    res.put(KEY_RESULT, RESULT_FAILURE);
                                    // On failure, data carries the code passed to onFailure
                                    // instead of -1, so the script receives result 0 together with
                                    // that code.
                                    res.put(KEY_DATA, code);
                                    callback.invoke(res);
                                }
                            }
                        });
                    }
                }
            }
        };
        ImagePicker.pickImage((Activity) mWXSDKInstance.getContext(), TAKE_IMAGE_CODE);
    }
}
