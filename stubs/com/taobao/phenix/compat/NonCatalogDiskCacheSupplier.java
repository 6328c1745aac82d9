/* Stand-in for Phenix (com.taobao.phenix, an image loader, not rebuilt here): load(url).into(view) fetches the
 * URL over okhttp (through ServerSetting.rewrite), keeps the bytes in a size-capped disk cache and the bitmap in
 * a memory cache, and sets the decoded bitmap on the main thread unless the view has been given another URL
 * since. See README, "Stand-ins". */
package com.taobao.phenix.compat;

import android.content.Context;

import java.io.File;

/** Supplies the disk cache directory: <cache dir>/phenix. */
public class NonCatalogDiskCacheSupplier {

    public File get(Context context) {
        return new File(context.getCacheDir(), "phenix");
    }
}
