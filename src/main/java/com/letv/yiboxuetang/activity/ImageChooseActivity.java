/*
 * Lets the user tick images from one album's list up to a limit. The ticked images are kept in
 * mSelected in the order they were tapped, and each item's isSelected flag drives the grid. The
 * finish button sends mSelected to the screen that started the flow, using CLEAR_TOP and
 * SINGLE_TOP so that screen's existing instance receives it in onNewIntent. The list may be empty
 * when sent.
 */
package com.letv.yiboxuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.letv.yiboxuetang.util.CustomConstants;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.ImageGridAdapter;
import com.letv.yiboxuetang.model.ImageItem;

import org.droidparts.annotation.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one album, chosen by tapping (at most can_add_image_size). "完成" hands the chosen
 * ones (extra image_list) back to the screen that opened the album list: AddHabitClockActivity
 * (one image) when FromAddHabitClockActivity, else PublishActivity.
 */
public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.gridview)
    private GridView gridview;
    @InjectView(id = R.id.finish_btn, click = true)
    private Button finish_btn;

    /**
     * The album's images. Their isSelected flags are changed in place and read by the grid
     * adapter.
     */
    private List<ImageItem> mDataList;
    private final ArrayList<ImageItem> mSelected = new ArrayList<ImageItem>();
    private int availableSize;
    /**
     * When true, the limit is forced to 1 and the result goes to AddHabitClockActivity.
     */
    private boolean fromAddHabit;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_choose);
        Intent intent = getIntent();
        mDataList = (List<ImageItem>) intent.getSerializableExtra("image_list");
        // A missing image_list gives an empty grid instead of a null list.
        if (mDataList == null) {
            mDataList = new ArrayList<ImageItem>();
        }
        setTitle(intent.getStringExtra("buck_name"));
        fromAddHabit = intent.getBooleanExtra("FromAddHabitClockActivity", false);
        // Outside the add-habit flow the limit comes from can_add_image_size, or MAX_IMAGE_SIZE
        // when that extra is absent.
        availableSize = fromAddHabit ? 1 : intent.getIntExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
        // Flags are cleared because the items may arrive still marked from an earlier pick.
        // Without this they would show as ticked while mSelected is empty.
        for (ImageItem item : mDataList) {
            item.isSelected = false;
        }
        final ImageGridAdapter adapter = new ImageGridAdapter(this, mDataList);
        adapter.setEditable(true);
        adapter.setFromVideo(intent.getBooleanExtra("fromVideo", false));
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = mDataList.get(position);
                // The limit blocks only new ticks. For example, with a limit of 3 and 3 ticked,
                // tapping a fourth image toasts, but tapping a ticked one still unticks it.
                if (!item.isSelected && mSelected.size() >= availableSize) {
                    toastShow("最多选择" + availableSize + "张图片");
                    return;
                }
                item.isSelected = !item.isSelected;
                if (item.isSelected) {
                    mSelected.add(item);
                } else {
                    mSelected.remove(item);
                }
                finish_btn.setText("完成(" + mSelected.size() + ")");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (fromAddHabit) {
            intent.setClass(this, AddHabitClockActivity.class);
        } else {
            intent.setClass(this, PublishActivity.class);
        }
        // mSelected is sent even when empty. The receiving screens check for empty or null.
        intent.putExtra("image_list", mSelected);
        // CLEAR_TOP together with SINGLE_TOP delivers the result to the existing instance of the
        // target through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
