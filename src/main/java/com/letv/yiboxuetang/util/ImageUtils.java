/*
 * Decodes a picked image from a content Uri and scales and centre-crops a bitmap to an exact width
 * and height.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decoding and cropping of picked photos.
 */
public class ImageUtils {

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data that is not an image; an unreadable Uri throws
            // and ends in the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the bitmap to cover width x height and crops the centre.
     */
    public static Bitmap scaleCropToFit(Bitmap bitmap, int width, int height, boolean recycleSource) {
        // The larger ratio makes the scaled image cover both sides. Example: 400x200 to 100x100
        // gives scale 0.5, so 200x100, and the crop starts at x 50.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Max keeps rounding from leaving a side one pixel short of the target, which would make
        // the crop throw.
        int w = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap cropped = Bitmap.createBitmap(scaled, (w - width) / 2, (h - height) / 2, width, height);
        // The scale and crop calls can return the same bitmap they were given, so the source is
        // recycled only when it is neither result.
        if (recycleSource && bitmap != scaled && bitmap != cropped) {
            bitmap.recycle();
        }
        return cropped;
    }
}
