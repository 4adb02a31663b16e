/*
 * Backs a grid of CategoryItem entries, each shown in an item_grid_text cell with its name and an
 * icon loaded through Universal Image Loader. getView stores the item as the cover image's tag.
 * The click handler from addTouchDrak reads that tag back and opens ChoiceActivity with the item
 * as a serializable extra. Items with one fixed name do not navigate.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.ChoiceActivity;
import com.letv.yiboxuetang.model.CategoryItem;
import com.letv.yiboxuetang.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class CategoryGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private OnGridItemClickListener mGridItemClickListener;
    private DisplayImageOptions options;
    private ArrayList<CategoryItem> mList;

	private static class ViewHolder {
		private TextView title;
		private ImageView imgCover;
	}

	public CategoryGridViewAdapter(Context context,ArrayList<CategoryItem> list) {
		mContext = context;
		mList = list;

		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_cover)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Sets up the shared Universal Image Loader instance that getView draws icons with.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);
	}


	/**
	 * Adds the shared darken-on-touch listener and a click handler. The click depends on getView
	 * having already set a CategoryItem as the view's tag, and both listeners are set again on
	 * every getView call.
	 */
	public void addTouchDrak(View view) {
		view.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
	    view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CategoryItem item = (CategoryItem) arg0.getTag();
				// An item with this exact name opens nothing; any other item starts
				// ChoiceActivity, passing the item under the key categoryitem.
				if(!item.name.equals("经典绘本")){
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					intent.setClass(mContext, ChoiceActivity.class);
					bundle.putSerializable("categoryitem", item);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
	}

	public int getCount() {
		return mList.size();
	}

	public OnGridItemClickListener getDateGridItemClickListener() {
		return mGridItemClickListener;
	}

	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View view,
			ViewGroup parent) {
		CategoryItem categoryItem = null;
		// For an empty list, categoryItem stays null and the cell keeps whatever title and image a
		// recycled view already had.
		if (mList != null && !mList.isEmpty()) {
			categoryItem = mList.get(position);
		}
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_text, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.imgCover = (ImageView) view.findViewById(R.id.cover);
			view.setTag(holder);
		} else {
			// A recycled cell carries its ViewHolder as its tag, so its child views need no new
			// lookup.
			holder = (ViewHolder) view.getTag();
		}
		if (categoryItem != null) {
			ImageLoader.getInstance().displayImage(categoryItem.icon, holder.imgCover, options);
			// The click handler reads this tag on the cover, not a tag on the cell.
			holder.imgCover.setTag(categoryItem);
			holder.title.setText(categoryItem.name);
		}
		addTouchDrak(holder.imgCover);

		return view;
	}

	public void setOnGridItemClickListener(
			OnGridItemClickListener mGridItemClickListener) {
		this.mGridItemClickListener = mGridItemClickListener;
	}


	public static interface OnGridItemClickListener {
		public void onGridItemClik(int position);
	}
}
