/*
 * Image module setup plus an image load call taking a URL, target view and placeholder; load
 * simply forwards to loadImage.
 */
package com.cyrano.client.config.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrano.client.config.ConfigModule;

public interface ImageApi extends ConfigModule {

    void loadImage(String url, ImageView imageView, Drawable placeholderDrawable);

    default void load(String url, ImageView imageView, Drawable placeholderDrawable) {
        loadImage(url, imageView, placeholderDrawable);
    }
}
