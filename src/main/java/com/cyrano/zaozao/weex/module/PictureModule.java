/*
 * Lets a Weex page take a photo or pick a gallery image, optionally crop it, and receive the
 * result as a base64 data string through its JS callback. Each public method first checks that the
 * instance context is an Activity. Where a file is needed, it prepares a target file under the
 * DCIM directory. It then stores a result handler in the static sCallback and launches the camera
 * or gallery with a request code. Each handler reacts only to the request codes of its own flow,
 * and the crop flows need the same handler to receive two results in turn: first the camera or
 * gallery result, then the crop result. Because sCallback is a single static field, starting any
 * flow replaces the handler of any earlier one.
 */
package com.cyrano.zaozao.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import com.cyrano.client.util.ImageCompressor;
import com.cyrano.client.util.Logger2;
import com.prilazo.fastpicker.MediaUtils;
import com.prilazo.fastpicker.PhotoPicker;
import com.prilazo.fastpicker.model.ImageItem;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class PictureModule extends WXModule {
    public final static String NAME = "picture";

    /**
     * Request codes passed to PhotoPicker and matched in the handlers; a crop flow sees two of
     * them in sequence, e.g. 110 then 112 for takeCropPicture.
     */
    private final int TAKE_PICTURE_CODE = 110;
    private final int TAKE_GALLERY_CODE = 111;
    private final int TAKE_CROP_CODE = 112;

    /**
     * Resolved once per module instance; every output file is created directly in this public DCIM
     * directory.
     */
    private final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * "HH" is the 24-hour field, so photos of 01:05:09 and 13:05:09 get different names. Two
     * calls in the same second get the same file name.
     */
    private String generateFileName() {
        // 文件名格式：yyyyMMddHHmmss.jpg
        return DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
    }

    @JSMethod(uiThread = true)
    public void takePicture(final JSCallback jsCallback) {
        Logger2.debug("takePicture was called");
        // Launching the camera needs an Activity; without one the page gets an empty string, so
        // its callback still fires.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            if (jsCallback!=null){
                jsCallback.invoke("");
            }

            return;
        }

        final File file = new File(DCIM_PATH, generateFileName());
        // Creates the DCIM directory if it is missing; the result of mkdirs is not checked, and a
        // failure shows up later only as file.exists() being false.
        file.getParentFile().mkdirs();

        sCallback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // The Intent is ignored because the camera writes to file; if no file was written,
                // e.g. when the capture is cancelled, nothing is sent back.
                if (requestCode == TAKE_PICTURE_CODE && file.exists()) {
                    final String bitmap2base64 = ImageCompressor.getInstance().compressToBase64(file.getPath());
                    if (jsCallback!=null){
                        jsCallback.invoke("data:image/png;base64," + bitmap2base64);
                    }
                }
            }
        };

        PhotoPicker.takePhoto((Activity) mWXSDKInstance.getContext(), file, TAKE_PICTURE_CODE);
    }
    
    @JSMethod(uiThread = true)
    public void takeCropPicture(final int width, final int height, final JSCallback jsCallback) {
        Logger2.debug("takeCropPicture was called, width[%d], height[%d]", width, height);
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            if (jsCallback!=null){
                jsCallback.invoke("");
            }

            return;
        }
        
        final File file = new File(DCIM_PATH, generateFileName());
        file.getParentFile().mkdirs();
        
        sCallback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // On the first result the photo is cropped onto itself, with file as both source
                // and destination, and the crop sends a second result with TAKE_CROP_CODE back to
                // this same handler.
                if (requestCode == TAKE_PICTURE_CODE && file.exists()) {
                    PhotoPicker.cropImageFile((Activity) mWXSDKInstance.getContext(), file, file, width, height, TAKE_CROP_CODE);
                } else if (requestCode == TAKE_CROP_CODE && file.exists()) {
                    final String bitmap2base64 = ImageCompressor.getInstance().compressToBase64(file.getPath());
                    if (jsCallback!=null){
                        jsCallback.invoke("data:image/png;base64," + bitmap2base64);
                    }
                }
            }
        };
        
        PhotoPicker.takePhoto((Activity) mWXSDKInstance.getContext(), file, TAKE_PICTURE_CODE);
    }

    @JSMethod(uiThread = true)
    public void takeGallery(final JSCallback jsCallback) {
        Logger2.debug("takeGallery was called");
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            // Unlike the camera methods, no callback is invoked here, so the page gets no reply.
            Logger2.error("when call takeGallery mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }

        sCallback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                if (requestCode == TAKE_GALLERY_CODE && data != null) {
                    final Uri uri = data.getData();
                    // The returned Uri is resolved to an ImageItem, whose path is what the
                    // compressor reads.
                    final ImageItem imageInfo = MediaUtils.getImageInfo(mWXSDKInstance.getContext(), uri);
                    final String bitmap2base64 = ImageCompressor.getInstance().compressToBase64(imageInfo.path);
                    if (jsCallback!=null){
                        jsCallback.invoke("data:image/png;base64," + bitmap2base64);
                    }
                }
            }
        };
        PhotoPicker.pickFromGallery((Activity) mWXSDKInstance.getContext(), TAKE_GALLERY_CODE);
    }

    @JSMethod(uiThread = true)
    public void takeCropGallery(final int width, final int height, final JSCallback jsCallback) {
        Logger2.debug("takeGallery was called");
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            Logger2.error("when call takeGallery mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        
        final File file = new File(DCIM_PATH, generateFileName());
        file.getParentFile().mkdirs();

        sCallback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                if (requestCode == TAKE_GALLERY_CODE && data != null) {
                    // The picked image is cropped from its Uri into file, which produces the
                    // TAKE_CROP_CODE result handled in the next branch.
                    PhotoPicker.cropImageUri((Activity) mWXSDKInstance.getContext(), data.getData(), Uri.fromFile(file), width, height, TAKE_CROP_CODE);
                } else if (requestCode == TAKE_CROP_CODE && file.exists()) {
                    final String bitmap2base64 = ImageCompressor.getInstance().compressToBase64(file.getPath());
                    if (jsCallback!=null){
                        jsCallback.invoke("data:image/png;base64," + bitmap2base64);
                    }
                }
            }
        };
        PhotoPicker.pickFromGallery((Activity) mWXSDKInstance.getContext(), TAKE_GALLERY_CODE);
    }

    /**
     * Only the request code and the Intent reach the handlers, so they judge success by a non-null
     * Intent or an existing file.
     */
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, Intent data);
    }

    /**
     * Shared by all instances; nothing in this class calls it, so a handler runs only when the
     * Activity result is passed to it.
     */
    public static ActivityResultCallback sCallback;
}
