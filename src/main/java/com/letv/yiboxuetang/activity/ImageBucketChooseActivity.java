/*
 * Lists the device's image albums and opens the tapped one in ImageChooseActivity. initData loads
 * the album list through ImageFetcher and reads the caller's extras (remaining image count, video
 * flag, calling class). initView then binds the list. A tap marks that album selected and forwards
 * its images along with those extras.
 */
package com.letv.yiboxuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.util.CustomConstants;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.ImageBucketAdapter;
import com.letv.yiboxuetang.model.ImageBucket;
import com.letv.yiboxuetang.util.ImageFetcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBucketChooseActivity extends BaseActivity {
	private ImageBucketAdapter mAdapter;
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
	private ListView mListView;
	private ImageFetcher mHelper;
	private int availableSize;
	private boolean fromVideo;
	private boolean FromAddHabitClockActivity=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		setTitle("相册");
		mHelper = ImageFetcher.getInstance(getApplicationContext());
		initData();
		initView();
	}

	private void initData() {
		// 获得手机中存储图片的文件夹（相册）
		mDataList = mHelper.getImagesBucketList(true);
		// Falls back to MAX_IMAGE_SIZE when the caller passes no remaining count.
		availableSize=getIntent().getIntExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
		fromVideo = getIntent().getBooleanExtra("fromVideo", false);
		Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
		// Set only when classFrom equals AddHabitClockActivity.class.toString(), which is "class "
		// plus the full class name; the null check comes first so a missing extra leaves the flag
		// false.
		if (bundle.getString("classFrom")!=null&&bundle.getString("classFrom").equals(AddHabitClockActivity.class.toString())) {
			FromAddHabitClockActivity=true;
		}
        }
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ImageBucketAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		TextView tv_back = (TextView) findViewById(R.id.title);
		tv_back.setText("相册");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectOne(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);

				// The cast requires the album's imageList to be a Serializable list type.
				intent.putExtra("image_list", (Serializable) mDataList.get(position).imageList);
				intent.putExtra("buck_name", mDataList.get(position).bucketName);
				intent.putExtra("fromVideo", fromVideo);
				intent.putExtra("can_add_image_size", availableSize);
				intent.putExtra("FromAddHabitClockActivity", FromAddHabitClockActivity);
				startActivity(intent);
			}
		});

	}

	/**
	 * Leaves exactly one album with selected set to true and refreshes the list; an index outside
	 * the list clears every flag.
	 */
	private void selectOne(int index) {
		int size = mDataList.size();
		for (int i = 0; i != size; i++) {
			if (i == index) {
				mDataList.get(i).selected = true;
			} else {
				mDataList.get(i).selected = false;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
