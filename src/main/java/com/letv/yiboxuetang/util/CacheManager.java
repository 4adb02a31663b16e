package com.letv.yiboxuetang.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheManager {

    public static String getCacheSize(Context context) {
        return Formatter.formatFileSize(context, size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    /**
     * Empties the cache folders, and also the folder filepath when it is not empty.
     */
    public static void cleanApplicationData(Context context, String filepath) {
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            if (dir != null) {
                FileHelper.deleteDirectory(dir.getPath());
            }
        }
        if (!TextUtils.isEmpty(filepath)) {
            FileHelper.deleteDirectory(filepath);
        }
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }
}
