/*
 * Entry point that starts picking an image from the gallery through MediaPicker.
 */
package com.prilazo.fastpicker;

import android.app.Activity;

/**
 * 选图入口。
 */
public class FastPicker {

    public static void pickImage(Activity activity, int requestCode) {
        MediaPicker.pickImage(activity, requestCode);
    }
}
