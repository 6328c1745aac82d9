/*
 * Sets up the Phenix image loader with a disk cache and loads images sized to their target view.
 * initialize binds Phenix to the Application and sets the cache supplier and limits. loadImage
 * rewrites the URL from the view's layout size, shows the placeholder, then starts the load into
 * the view.
 */
package com.cyrano.client.config.image;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrano.client.config.AppConfig;
import com.cyrano.client.util.Logger2;
import com.taobao.phenix.compat.NonCatalogDiskCacheSupplier;
import com.taobao.phenix.intf.Phenix;
import com.taobao.tao.util.ImageStrategyDecider;

public class ImageImpl implements ImageApi {
    @Override
    public void initialize(Application application, AppConfig appConfig) {
        Phenix.instance().with(application);
        Phenix
                .instance()
                .diskCacheBuilder()
                .with(new NonCatalogDiskCacheSupplier())
                .maxSize(17, 30 * 1024 * 1024);
    }

    @Override
    public void loadImage(String url, ImageView imageView, Drawable placeholderDrawable) {
        // The view must already have layout params; their width and height can be the negative
        // MATCH_PARENT or WRAP_CONTENT constants.
        String newUrl = ImageStrategyDecider.decideUrl(url, imageView.getLayoutParams().width, imageView.getLayoutParams().height, null);
        Logger2.debug("loadImage originalUrl:%s, decidedUrl:%s", url, newUrl);
        imageView.setImageDrawable(placeholderDrawable);
        Phenix.instance().load(newUrl).into(imageView);
    }
}
