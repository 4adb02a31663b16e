/*
 * Lists ClassItem records as rows that show each item's title. Instead of reusing the convertView
 * the list supplies, getView keeps its own SparseArray of inflated rows keyed by position. Each
 * position inflates once, and later calls for it return that same view with the title rebound. The
 * constructor builds Universal Image Loader display options and initializes the shared ImageLoader
 * singleton.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.ClassItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class LeBookRecordWrapperAdapter extends BaseAdapter {
	/**
	 * Rows are only ever added here, so each row view lives as long as the adapter. After the list
	 * changes, a position keeps its old view and only its title is reset.
	 */
	private SparseArray<View> cvArray = new SparseArray<View>();
	private LayoutInflater mInflter;
	private ArrayList<ClassItem> mList;
	private BaseActivity mContext;
	DisplayImageOptions options;
	public LeBookRecordWrapperAdapter(BaseActivity context,
			ArrayList<ClassItem> list,String key) {
		mContext=context;
		mList = list;
		mInflter = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover)
				.cacheInMemory(true)// 缓存到内存
				.bitmapConfig(Bitmap.Config.RGB_565)// 使用RGB_565更省内存
				.build();
		// ImageLoader配置
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public int getCount() {
		// mList is read without a null check, so the constructor must receive a non-null list.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClassItem item = mList.get(position);
		ViewHolder holder;
		// The cached row for this position is used in place of convertView, so the same View
		// object always backs a given position.
		View cv = cvArray.get(position);
		if (cv == null) {
			holder = new ViewHolder();
			cv = mInflter.inflate(R.layout.bookkk_recent_item, null);
			holder.iv_channelicon = (ImageView) cv.findViewById(R.id.iv_channelicon);
			holder.tv_title = (TextView) cv.findViewById(R.id.tv_title);
			cv.setTag(holder);
			this.cvArray.put(position, cv);
		} else {
			holder = (ViewHolder) cv.getTag();
		}
       // The title is rebound on every call, so a cached row picks up a changed item at the same
       // position.
       holder.tv_title.setText(item.title);

		return cv;
	}

	private static class ViewHolder {
		private ImageView iv_channelicon;
		private TextView tv_title;
	}

}
