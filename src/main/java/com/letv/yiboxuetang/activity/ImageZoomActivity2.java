package com.letv.yiboxuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.letv.yiboxuetang.model.ImageItem;

/**
 * Full-screen pager of a cloud album's photos (extra image_list with urls), nothing to delete.
 */
public class ImageZoomActivity2 extends ImageZoomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btn_delete.setVisibility(View.GONE);
    }

    @Override
    protected String uri(ImageItem item) {
        return item.url;
    }
}
