/*
 * Lists CartoonVo entries, each showing a cover loaded by Glide, its name, its total episode count
 * and its play count. It uses standard convertView recycling with a ViewHolder stored as the view
 * tag, and every getView rebinds all shown fields from the item at that position. The constructor
 * also configures the Universal Image Loader singleton, while the covers here go through Glide.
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
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.CartoonVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SelectionAdapter extends BaseAdapter {

	private final BaseActivity mContext;
	private final ArrayList<CartoonVo> mList;
	private final LayoutInflater mlInflater;
	private final DisplayImageOptions options;

	public SelectionAdapter(BaseActivity ctx, ArrayList<CartoonVo> mLists) {
		mContext = ctx;
		mList = mLists;
		mlInflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_cover).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				mContext).writeDebugLogs()
				.build();
		// Initializes the process-wide Universal Image Loader singleton.
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (CartoonVo) mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		CartoonVo item =  mList.get(position);
		// A recycled view brings its holder back through the tag, so lookups by id happen only on
		// inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlInflater.inflate(R.layout.choice_item, null);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.screenshot);
			holder.tagicon = (ImageView) convertView.findViewById(R.id.tagicon);
			holder.itemName = (TextView) convertView.findViewById(R.id.title); 
			holder.Views = (TextView) convertView.findViewById(R.id.views);
			holder.updatestates = (TextView) convertView
					.findViewById(R.id.episode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Glide shows the default cover while loading and on failure. Loading into a recycled
		// ImageView replaces that view's earlier request, so a reused row does not end up with a
		// stale cover.
		Glide.with(convertView.getContext())
		.load(item.cover)
		.placeholder(R.drawable.default_cover)
		.error(R.drawable.default_cover)
		.skipMemoryCache(false)
		.into(holder.itemImg);
		holder.itemName.setText(item.name);
		// Wraps the total in the "共…集" episode label. For example, a total of 26 gives "共26集".
		holder.updatestates.setText("共" + item.total + "集");
		// Concatenating with "" makes the count text, so setText shows it instead of treating a
		// number as a resource id.
		holder.Views.setText(item.play_count + "");
		return convertView;
	}

	private static class ViewHolder {
		private ImageView itemImg;
		private ImageView tagicon;
		private TextView itemName;
		private TextView Views;
		private TextView updatestates;
	}
}
