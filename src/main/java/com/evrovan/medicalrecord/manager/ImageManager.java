/*
 * Sets up the app-wide ImageLoader singleton once, with an unlimited disk cache kept in a
 * subfolder of the app's cache directory. It also clears both its memory and disk caches on
 * demand.
 */
package com.evrovan.medicalrecord.manager;

import android.content.Context;

import com.evrovan.medicalrecord.config.AppConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Sets up the image loader that NetWorkImageView uses, with its disk cache in the app's cache
 * folder.
 */
public class ImageManager {

    public static void init(Context context) {
        File cacheDir = new File(context.getCacheDir(), AppConfig.IMGDISKCACHE);
        // Only the disk cache is configured; every other setting keeps the library's default.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        // Must run before any image is loaded through ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }

    public static void clearCahce(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
