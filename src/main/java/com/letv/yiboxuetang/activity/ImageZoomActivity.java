/*
 * Builds one ImageView page per item and rebuilds every page after each deletion. The image source
 * comes from the overridable uri method, so a subclass can change where pages load from. Deleting
 * removes the current image from this screen's list and from PublishActivity's static list, then
 * closes the screen once nothing is left.
 */
package com.letv.yiboxuetang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyPagerAdapter;
import com.letv.yiboxuetang.model.ImageItem;
import com.squareup.picasso.Picasso;

import org.droidparts.annotation.inject.InjectView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of the images chosen for publishing (extra image_list, from
 * current_img_position). "删除" drops the shown image from PublishActivity.mDataList.
 */
public class ImageZoomActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.viewpager)
    private ViewPager pager;
    @InjectView(id = R.id.btn_delete, click = true)
    protected Button btn_delete;

    private List<ImageItem> mDataList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_zoom);
        hideTitleView();
        // The list comes from the intent extra, so it is a separate object from
        // PublishActivity.mDataList unless the two are the same instance.
        mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        showPages(getIntent().getIntExtra("current_img_position", 0));
    }

    /**
     * The adapter is replaced with freshly built pages, and position picks the page shown first.
     */
    private void showPages(int position) {
        List<View> pages = new ArrayList<View>();
        for (ImageItem item : mDataList) {
            ImageView image = new ImageView(this);
            Picasso.with(this).load(uri(item)).fit().centerInside().into(image);
            pages.add(image);
        }
        pager.setAdapter(new MyPagerAdapter(pages));
        pager.setCurrentItem(position);
    }

    /** Where the pager loads the image from. */
    protected String uri(ImageItem item) {
        return Uri.fromFile(new File(item.sourcePath)).toString();
    }

    @Override
    public void onClick(View v) {
        int position = pager.getCurrentItem();
        // Removes the image from the publish screen's list as well, so it stays in step with this
        // screen's list. The identity check keeps a shared list from losing two entries for one
        // delete.
        if (PublishActivity.mDataList != mDataList) {
            PublishActivity.mDataList.remove(position);
        }
        mDataList.remove(position);
        if (mDataList.isEmpty()) {
            finish();
        } else {
            // The position is clamped to the new end. Deleting the last of 3 images at position 2
            // shows position 1.
            showPages(Math.min(position, mDataList.size() - 1));
        }
    }
}
