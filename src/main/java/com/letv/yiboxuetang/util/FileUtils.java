/*
 * Builds File objects relative to the external storage root and creates folders and files there.
 */
package com.letv.yiboxuetang.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files under the external storage root, named by paths relative to it.
 */
public class FileUtils {

    private static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public static boolean CreateFolder(String name) {
        // mkdirs returns false when the folder already exists, so false does not always mean
        // failure.
        return sd(name).mkdirs();
    }

    public boolean isFileExist(String path) {
        return sd(path).exists();
    }

    public File createSDDir(String path) {
        File dir = sd(path);
        dir.mkdirs();
        return dir;
    }

    public File createSDFile(String path) throws IOException {
        File file = sd(path);
        // The boolean result is ignored, so the same File is returned whether it was just created
        // or already there.
        file.createNewFile();
        return file;
    }
}
