package com.letv.yiboxuetang.adapter;

import android.content.Context;

import com.letv.yiboxuetang.model.ImageItem;

import java.util.ArrayList;

/**
 * The photo wall's list: one image per cloud photo, shown from its url.
 */
public class ImageListAdapter extends ListViewAdapter {

    public ImageListAdapter(Context ctx, ArrayList<ImageItem> images) {
        super(ctx, urls(images));
    }

    private static ArrayList<String> urls(ArrayList<ImageItem> images) {
        ArrayList<String> urls = new ArrayList<String>();
        for (ImageItem item : images) {
            urls.add(item.url);
        }
        return urls;
    }
}
