/*
 * Starts the system gallery, camera and crop activities for the caller's activity. toUri turns
 * files into Uris that other apps can open, and start launches each intent, logging rather than
 * failing when no app can handle it.
 */
package com.prilazo.fastpicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * 相册选图、拍照与裁剪。结果以调用方的请求码回到 Activity.onActivityResult。
 */
public class PhotoPicker {
    private static final String TAG = "FastPicker";

    public static void pickFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(activity, intent, requestCode);
    }

    /**
     * The camera writes the photo into output.
     */
    public static void takePhoto(Activity activity, File output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write the photo to the Uri returned by toUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(activity, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode);
    }

    public static void cropImageFile(Activity activity, File src, File dst, int width, int height, int requestCode) {
        cropImageUri(activity, toUri(activity, src), toUri(activity, dst), width, height, requestCode);
    }

    /**
     * Crops src to width x height and writes a JPEG to dst.
     */
    public static void cropImageUri(Activity activity, Uri src, Uri dst, int width, int height, int requestCode) {
        if ("file".equals(dst.getScheme())) {
            // Only dst is converted; src is passed on as given.
            dst = toUri(activity, new File(dst.getPath()));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        // The aspect and the output size both come from width and height; for example, 300 and 200
        // give a 3:2 frame scaled to 300x200.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // false asks for the image to be written to dst rather than returned as a bitmap in the
        // result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        // The grant flags cover the data and the clip, so the output goes into the clip too.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, dst));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode);
    }

    /**
     * A content Uri from the app's FileProvider (authority "<package>.provider") from Android 7 on,
     * else a file Uri.
     */
    static Uri toUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 on, passing a file Uri to another app throws FileUriExposedException.
            // The app must therefore declare a FileProvider with this authority that covers the
            // file's directory.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, nothing starts, so onActivityResult never fires
            // for that request code.
            Log.e(TAG, "No activity for " + intent.getAction(), e);
        }
    }
}
