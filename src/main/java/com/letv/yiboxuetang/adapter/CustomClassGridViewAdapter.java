/*
 * Backs a grid of RadioCategoryItem entries. Each entry is drawn in an item_grid_text cell with
 * its name and an icon loaded by Picasso. Cells are recycled through a ViewHolder, and a null list
 * is reported as empty. convert2CI copies a RadioCategoryItem field by field into a CategoryItem.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.CategoryItem;
import com.letv.yiboxuetang.model.RadioCategoryItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomClassGridViewAdapter extends BaseAdapter {

	private class ViewHolder {
		private TextView title;
		private ImageView imgCover;
		private ImageView circleImg;
		private View root_view;
	}

	private final List<RadioCategoryItem> mRadioCategoryItemList;
	private final Context mContext;

	public CustomClassGridViewAdapter(Context context, List<RadioCategoryItem> radioCategoryItemList) {
		mContext = context;
		mRadioCategoryItemList = radioCategoryItemList;
	}

	/**
	 * enabled becomes 1 when true and 0 when false; the other listed fields are copied as they
	 * are.
	 */
	private CategoryItem convert2CI(RadioCategoryItem item) {
		CategoryItem categoryItem = new CategoryItem();
		categoryItem.id = item.id;
		categoryItem.name = item.name;
		categoryItem.code = item.code;
		if (item.enabled) {
			categoryItem.enabled = 1;
		} else {
			categoryItem.enabled = 0;
		}
		categoryItem.sort = item.sort;
		categoryItem.created_at = item.created_at;
		categoryItem.updated_at = item.updated_at;
		categoryItem.deleted_at = item.deleted_at;
		categoryItem.icon = item.icon;
		categoryItem.catalog = item.catalog;
		categoryItem.home_page = item.home_page;
		return categoryItem;
	}

	@Override
	public int getCount() {
		if (mRadioCategoryItemList != null) {
			return mRadioCategoryItemList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		if (mRadioCategoryItemList != null) {
			return mRadioCategoryItemList.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view,
			ViewGroup parent) {

		// The adapter only asks for positions below getCount, so a null list never reaches this
		// line: getCount reports 0 for it.
		RadioCategoryItem radioCategoryItem = mRadioCategoryItemList.get(position);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_text, parent, false);
			holder = new ViewHolder();
			holder.root_view = view.findViewById(R.id.root_view);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.imgCover = (ImageView) view.findViewById(R.id.cover);
			holder.circleImg = (ImageView) view.findViewById(R.id.img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Picasso drops an earlier request on the same recycled ImageView, so a late image for a
		// previous item cannot overwrite this one. default_cover shows while loading and after a
		// failure.
		Picasso.with(mContext)
		.load(radioCategoryItem.icon)
		.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
		.error(mContext.getResources().getDrawable(R.drawable.default_cover))
		.into(holder.imgCover);
		holder.title.setText(radioCategoryItem.name);
		return view;
	}

}
