/*
 * Builds the pick, capture and crop requests for media and starts them through PhotoPicker,
 * sharing its start and result path.
 */
package com.prilazo.fastpicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片、视频、音视频文件的选择，以及拍照和裁剪（交给 PhotoPicker）。
 */
public class MediaPicker {

    public static void pickImage(Activity activity, int requestCode) {
        PhotoPicker.pickFromGallery(activity, requestCode);
    }

    public static void pickVideo(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks one video from shared external storage through the media store.
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        PhotoPicker.start(activity, intent, requestCode);
    }

    /**
     * Picks one audio or video file.
     */
    public static void pickMedia(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard type widens the request, and EXTRA_MIME_TYPES narrows it to audio and
        // video. CATEGORY_OPENABLE asks only for content that can be opened as a stream.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        PhotoPicker.start(activity, intent, requestCode);
    }

    public static void takePicture(Activity activity, File output, int requestCode) {
        PhotoPicker.takePhoto(activity, output, requestCode);
    }

    public static void cropImage(Activity activity, File src, File dst, int width, int height, int requestCode) {
        PhotoPicker.cropImageFile(activity, src, dst, width, height, requestCode);
    }
}
