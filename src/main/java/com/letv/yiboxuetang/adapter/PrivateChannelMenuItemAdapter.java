/*
 * Fills a grid with LePrivateChannelItem entries, showing a round cover image, the album name and
 * its tags. Covers are loaded through the Universal Image Loader singleton. The constructor builds
 * the display options and initializes that singleton, and every getView call then uses both. Grid
 * cells are recycled through a ViewHolder kept in each cell's tag.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.LePrivateChannelItem;
import com.letv.yiboxuetang.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PrivateChannelMenuItemAdapter extends BaseAdapter {

	private LayoutInflater mInflter;
	private BaseActivity mContext;

	private ArrayList<LePrivateChannelItem> mList;

	/**
	 * Display settings shared by every cover load from this adapter.
	 */
	DisplayImageOptions options;

	public PrivateChannelMenuItemAdapter(BaseActivity context,
			ArrayList<LePrivateChannelItem> mlist) {
		this.mContext = context;
		this.mList = mlist;
		mInflter = LayoutInflater.from(mContext);

		// Failed loads show default_cover. Decoded bitmaps are cached in memory, and RGB_565 uses
		// 2 bytes per pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_cover).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Initializes the process-wide ImageLoader with debug logging enabled. Each new adapter
		// calls init again on the same singleton.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				mContext).writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public int getCount() {
		// The list is not checked for null, so it must be given to the constructor.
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
		final LePrivateChannelItem item = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The cell is inflated without a parent, so any layout params on its root in the XML
			// are not applied.
			convertView = mInflter.inflate(R.layout.girdviewitem, null);
			holder.itemImg = (RoundImageView) convertView.findViewById(R.id.imageView);
			holder.itemName = (TextView) convertView.findViewById(R.id.textView);
			holder.tagtext = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		// Text and image are set on every bind, so recycled cells show the current item.
		holder.itemName.setText(item.album_name);
		holder.tagtext.setText(item.tags);
		// The request is tied to the image view, which gets the cover of the item most recently
		// bound to it.
		ImageLoader.getInstance().displayImage(item.album_cover, holder.itemImg, options);

		return convertView;

	}

	private static class ViewHolder {
		private RoundImageView itemImg;
		private TextView itemName;
		private TextView tagtext;

	}
}
