/*
 * Queries the media store for all external images, newest first by modification date, and groups
 * them by album display name into ImageBucket objects. Each bucket holds ImageItem entries with
 * the media id and file path, plus a count. The list is kept in the single instance and returned
 * again until a caller asks for a refresh.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.letv.yiboxuetang.model.ImageBucket;
import com.letv.yiboxuetang.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's images from the media store, grouped into albums (buckets).
 */
public class ImageFetcher {

    private static ImageFetcher instance;
    private Context mContext;
    /**
     * Last result; null until the first call.
     */
    private List<ImageBucket> mBuckets;

    private ImageFetcher(Context context) {
        mContext = context;
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ImageFetcher(context.getApplicationContext());
        }
        // Each call replaces the context with the application context of the caller.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * @param refresh read the media store again instead of returning the albums read before
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Without refresh the old list is returned even if images changed since.
        if (mBuckets != null && !refresh) {
            return mBuckets;
        }
        // A LinkedHashMap keeps albums in the order they first appear, so with the DESC sort the
        // album with the newest image comes first.
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        // Column indexes 0, 1 and 2 below are _ID, DATA and BUCKET_DISPLAY_NAME, in the
        // projection's order.
        Cursor c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                // Buckets are keyed by display name alone, so two folders with the same name are
                // merged into one bucket.
                String name = c.getString(2);
                ImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(name, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = c.getString(0);
                item.sourcePath = c.getString(1);
                bucket.imageList.add(item);
                // count grows with imageList, so it equals the list size.
                bucket.count++;
            }
            c.close();
        }
        // With a null cursor this stores and returns an empty list.
        mBuckets = new ArrayList<ImageBucket>(buckets.values());
        return mBuckets;
    }
}
