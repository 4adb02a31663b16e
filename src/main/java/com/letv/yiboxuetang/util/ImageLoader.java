/*
 * Shows web images in ImageViews through a memory map, a file cache under the app cache folder,
 * and a download. Lookups hit memory first on the calling thread, then load on a shared pool of
 * three threads. Finished bitmaps are posted back to the main thread. Each view's tag holds the
 * url it last asked for, and a result is shown only if the tag still matches, so recycled list
 * views don't show a stale image.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into image views, keeping them in memory and in a file cache.
 */
public class ImageLoader {

    /**
     * Static, so all ImageLoader instances share one set of bitmaps; access is synchronized
     * because pool threads write it.
     */
    private static final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final FileCache fileCache;
    /**
     * Posts results to the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    /**
     * Shows the image of url in view; with onlyFromCache it is not fetched from the web.
     */
    public void DisplayImage(final String url, final ImageView view, final boolean onlyFromCache) {
        // Null or empty urls are ignored, and the view keeps its current image.
        if (Tools.isNullStr(url)) {
            return;
        }
        Bitmap cached;
        synchronized (memory) {
            cached = memory.get(url);
        }
        if (cached != null) {
            view.setTag(url);
            view.setImageBitmap(cached);
            return;
        }
        // The tag is set before the job is queued, so a later call for another url makes this
        // job's result be dropped.
        view.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; a null bitmap leaves the view unchanged.
                final Bitmap bitmap = load(url, onlyFromCache);
                if (bitmap == null) {
                    return;
                }
                synchronized (memory) {
                    memory.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, boolean onlyFromCache) {
        File file = fileCache.getFile(url);
        try {
            // Downloads only when the file is missing and the web is allowed; otherwise an
            // existing file is decoded.
            if (!file.exists() && !onlyFromCache) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    // Closed in the try so write errors reach the catch; the finally closes again
                    // only to release streams after a failure.
                    out.close();
                } finally {
                    Tools.closeQuietly(out);
                    Tools.closeQuietly(in);
                    conn.disconnect();
                }
            }
            // decodeFile returns null for bytes that are not an image.
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        } catch (Exception e) {
            // A partly written download is deleted, so the next call fetches it again instead of
            // decoding a broken file.
            file.delete();
            return null;
        }
    }

    private static class FileCache extends AbstractFileCache {

        FileCache(Context context) {
            super(context);
        }

        @Override
        public String getSavePath(String url) {
            // Example: a url with hash code 12345 maps to "<cache>/images/12345"; urls with equal
            // hash codes share one file.
            return getCacheDir() + "/" + url.hashCode();
        }

        @Override
        public String getCacheDir() {
            // Taken from the application context, so the folder does not depend on the context
            // passed in.
            return LeXiaoXiaoBanApp.getAppContext().getCacheDir() + "/images";
        }
    }
}
