/*
 * Shows playback history rows, each with a cover image loaded by the Universal Image Loader and a
 * title chosen from the record's catalog. Like the book record adapter, getView caches one
 * inflated row per position in a SparseArray instead of using convertView. The constructor
 * prepares the display options and initializes the shared ImageLoader singleton, which getView
 * then uses through displayImage.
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
import com.letv.yiboxuetang.model.LePlaybackRecordItem;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class LePlaybackRecordWrapperAdapter extends BaseAdapter {
	/**
	 * Entries are only added, keyed by position, so each position inflates once and its view is
	 * kept while the adapter lives.
	 */
	private SparseArray<View> cvArray = new SparseArray<View>();
	private LayoutInflater mInflter;
	private ArrayList<LePlaybackRecordItem> mList;
	private BaseActivity mContext;
	DisplayImageOptions options;
	public LePlaybackRecordWrapperAdapter(BaseActivity context,
			ArrayList<LePlaybackRecordItem> list,String key) {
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
		final LePlaybackRecordItem item = mList.get(position);
		ViewHolder holder;
		// The cached row for this position is used in place of convertView, so a position always
		// maps to the same View.
		View cv = cvArray.get(position);
		if (cv == null) {
			holder = new ViewHolder();
			cv = mInflter.inflate(R.layout.playback_recent_item, null);
			holder.iv_channelicon = (ImageView) cv.findViewById(R.id.iv_channelicon);
			holder.tv_title = (TextView) cv.findViewById(R.id.tv_title);
			cv.setTag(holder);
			this.cvArray.put(position, cv);
		} else {
			holder = (ViewHolder) cv.getTag();
		}
		// When Tools.isNotEmpty rejects the item, neither title nor cover is touched, so the row
		// keeps what it last showed.
		if(Tools.isNotEmpty(item)){
			if(Tools.isNotEmpty(item.catalog)){
				// Cartoon or radio catalogs, like a missing catalog, show album_name; any other
				// catalog shows the record's own name. For example, catalog radio shows album_name
				// and catalog movie shows name.
				if(item.catalog.contains("cartoon")||item.catalog.contains("radio")){
					holder.tv_title.setText(item.album_name);
				}else{
					holder.tv_title.setText(item.name);
				}
			}else{
				holder.tv_title.setText(item.album_name);
			}
			// The cover load uses the constructor's options, so a failed load shows default_cover.
			ImageLoader.getInstance().displayImage(item.cover, holder.iv_channelicon, options);
		}

		return cv;
	}

	private static class ViewHolder {
		private TextView tv_title;
		private ImageView iv_channelicon;
	}

}
