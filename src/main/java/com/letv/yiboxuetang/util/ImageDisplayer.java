/*
 * Loads a local image file into an ImageView through Picasso. It uses the thumbnail file when one
 * exists on disk, else the source path, and shows the default cover when neither path is given.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.widget.ImageView;

import com.letv.yiboxuetang.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows a phone image file in a grid cell: its thumbnail when there is one, else the image itself.
 */
public class ImageDisplayer {

    private static ImageDisplayer instance;
    private final Context mContext;

    private ImageDisplayer(Context context) {
        // Only the application context is kept, because the instance is static and would otherwise
        // hold on to a screen.
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageDisplayer getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplayer(context);
        }
        return instance;
    }

    public void displayBmp(ImageView view, String thumbPath, String sourcePath) {
        // The thumbnail is used only if its path is non-empty and the file is still on disk.
        String path = Tools.isNotEmpty(thumbPath) && new File(thumbPath).exists() ? thumbPath : sourcePath;
        if (Tools.isEmpty(path)) {
            // Setting the cover directly leaves the view with the default image when neither path
            // is given.
            view.setImageResource(R.drawable.default_cover);
            return;
        }
        // Images are decoded at 200x200 and centre-cropped, so grid cells never hold full-size
        // bitmaps.
        Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.default_cover).resize(200, 200).centerCrop()
                .into(view);
    }
}
