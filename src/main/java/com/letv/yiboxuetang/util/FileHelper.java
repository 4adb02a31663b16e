/*
 * Makes a folder when it is missing, and empties a folder tree depth first.
 */
package com.letv.yiboxuetang.util;

import java.io.File;

/**
 * Folder helpers of the file caches.
 */
public class FileHelper {

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True also when the folder already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void deleteDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // A folder is emptied before delete because File.delete fails on a non-empty
                    // folder; the top folder itself is kept.
                    deleteDirectory(f.getPath());
                }
                f.delete();
            }
        }
    }
}
