/*
 * Opens a DiskLruCache of up to 10 MiB under a named cache subdirectory, on external storage when
 * an SD card is present and internal storage otherwise. Any failure is logged and null is
 * returned, so callers must handle a null cache.
 */
package net.cybelia.star.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;

public class DiskLruCacheFactory {

    private static final int MAX_SIZE = 10 * 1024 * 1024;

    public static DiskLruCache newInstance(Context context, String uniqueName, int valueCount) {

        DiskLruCache cache = null;

        try {

            int versioncode = NormalUtils.getAppVersionCode(context);

            File cacheDir = getDiskCacheDir(context, uniqueName);

            if (!cacheDir.exists()) {

                cacheDir.mkdirs();
            }

            // The app version code is passed as the cache version, so DiskLruCache discards
            // existing entries after an app update.
            cache = DiskLruCache.open(cacheDir, versioncode, valueCount, MAX_SIZE);
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return cache;
    }

    private static File getDiskCacheDir(Context context, String uniqueName) {

        File cacheDir;

        if (NormalUtils.existSDCard()) {

            cacheDir = context.getExternalCacheDir();
        } else {

            cacheDir = context.getCacheDir();
        }

        return new File(cacheDir, uniqueName);
    }
}
