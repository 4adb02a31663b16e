/*
 * Fills a list of stories from CarlaClassicVo items, showing a cover, a corner tag icon, the name,
 * the follower count and a formatted length. Covers are loaded with Glide tied to the activity
 * passed in. The constructor also builds Universal Image Loader options and initializes that
 * global loader. Rows are recycled, with their views held in a ViewHolder tag.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PrivateStoryAdapter extends BaseAdapter {

	private LayoutInflater mlInflater;
	private BaseActivity mContext;

	/**
	 * The list must not be null, because getCount reads its size directly.
	 */
	private ArrayList<CarlaClassicVo> mList;
	/**
	 * Failed loads show default_cover, bitmaps are cached in memory, and RGB_565 decodes them at 2
	 * bytes per pixel.
	 */
	private DisplayImageOptions options;

	public PrivateStoryAdapter(BaseActivity context,
			ArrayList<CarlaClassicVo> mlist) {
		this.mContext = context;
		this.mList = mlist;
		mlInflater = LayoutInflater.from(mContext);

		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_cover).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Initializes the shared ImageLoader singleton with debug logging, once for each adapter
		// created.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				mContext).writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);

	}

	@Override
	public int getCount() {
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
		ViewHolder holder = null;
		// The item is read before the view is built or recycled, so both paths bind the same data.
		final CarlaClassicVo vo = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlInflater.inflate(R.layout.privatestaory_item, null);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.screenshot);
			holder.tagicon = (ImageView) convertView.findViewById(R.id.tagicon);
			holder.itemName = (TextView) convertView.findViewById(R.id.title);
			holder.playtimes = (TextView) convertView
					.findViewById(R.id.playtimes);
			holder.length = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// FIT_XY stretches the cover to fill the view and ignores its aspect ratio.
		holder.itemImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Loading through with(mContext) ties the request to the activity's lifecycle.
		// DiskCacheStrategy.SOURCE keeps the original downloaded data on disk, and
		// skipMemoryCache(false) leaves the memory cache on, so covers seen again are not fetched
		// a second time.
		Glide.with(mContext).load(vo.cover).crossFade()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.itemImg);
		// Matching is case-sensitive: "normal" hides the icon and
		// "NEW" shows new_corner. "hot" only makes the view visible and keeps whatever background
		// it already had. Any other value, or null, leaves visibility as the recycled view had it.
		if ("normal".equals(vo.corner_icon)) {
			holder.tagicon.setVisibility(View.GONE);
		} else if ("NEW".equals(vo.corner_icon)) {
			holder.tagicon.setVisibility(View.VISIBLE);
			holder.tagicon.setBackgroundResource(R.drawable.new_corner);
		} else if ("hot".equals(vo.corner_icon)) {
			holder.tagicon.setVisibility(View.VISIBLE);
		}
		holder.itemName.setText(vo.name);
		// The follower count goes into the playtimes view. Appending an empty string makes it
		// text, so setText does not read the number as a resource id.
		holder.playtimes.setText(vo.followers + "");
		// The raw length is passed to Tools.secToTime and the result is shown as is.
		holder.length.setText(Tools.secToTime(vo.length));
		return convertView;

	}

	private static class ViewHolder {
		private ImageView itemImg;
		private ImageView tagicon;
		private TextView itemName;
		private TextView playtimes;
		private TextView length;

	}

}
