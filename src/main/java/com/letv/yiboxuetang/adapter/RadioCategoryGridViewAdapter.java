/*
 * Shows radio categories in a grid, each cell holding an icon loaded with Picasso and the category
 * name. Tapping a cell copies its RadioCategoryItem into a CategoryItem and starts an activity
 * with that item in the "categoryitem" extra. The activity chosen depends on bAddHabitMode when
 * the tap happens, so setAddHabitMode changes where the next tap leads without redrawing the grid.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.ChoiceActivity;
import com.letv.yiboxuetang.activity.ExpandListActivity;
import com.letv.yiboxuetang.model.CategoryItem;
import com.letv.yiboxuetang.model.RadioCategoryItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RadioCategoryGridViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<RadioCategoryItem> mRadioCategoryItemList;
	
	/**
	 * Off by default, so taps open ChoiceActivity until setAddHabitMode(true) is called.
	 */
	private boolean bAddHabitMode = false;

	public RadioCategoryGridViewAdapter(Context context, final List<RadioCategoryItem> radioCategoryItemList) {
		mContext = context;
		mRadioCategoryItemList = radioCategoryItemList;
	}
	
	/**
	 * Copies fields one by one into a new CategoryItem. The boolean enabled becomes an int, so
	 * true gives 1 and false gives 0. Any field not copied here keeps its default in the new
	 * object.
	 */
	private CategoryItem convert2CI(final RadioCategoryItem radioItem){
		final CategoryItem categoryItem = new CategoryItem();
		
		categoryItem.id = radioItem.id;
		categoryItem.name = radioItem.name;
		categoryItem.code = radioItem.code;
		if(radioItem.enabled == true)
			categoryItem.enabled = 1;
		else 
			categoryItem.enabled = 0;
		categoryItem.sort = radioItem.sort;
		categoryItem.created_at = radioItem.created_at;
		categoryItem.updated_at = radioItem.updated_at;
		categoryItem.deleted_at = radioItem.deleted_at;
		categoryItem.icon = radioItem.icon;
		
		categoryItem.catalog =  radioItem.catalog;
		categoryItem.home_page = radioItem.home_page;
		
		
		return categoryItem;
	}

	@Override
	public int getCount() {
		if(mRadioCategoryItemList != null){
			return mRadioCategoryItemList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(mRadioCategoryItemList != null){
			return mRadioCategoryItemList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		private TextView title;
		private ImageView imgCover;
		private ImageView circleImg;
		
		private View root_view;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount returns 0 for a null list, so this read happens only when the list exists.
		final RadioCategoryItem rci = mRadioCategoryItemList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			
			convertView = inflater.inflate(R.layout.item_grid_text,
					parent, false);

			holder = new ViewHolder();
			holder.root_view = convertView
					.findViewById(R.id.root_view);
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.imgCover = (ImageView) convertView
					.findViewById(R.id.cover);
			holder.circleImg = (ImageView)convertView
					.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The same default cover is shown while the icon loads and if it fails. Picasso drops any
		// earlier request on this image view, so a recycled cell ends up with the icon of its
		// current item.
		Picasso.with(mContext)
		.load(rci.icon)
		.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
		.error(mContext.getResources().getDrawable(R.drawable.default_cover))
		.into(holder.imgCover);
		holder.title.setText(rci.name);
		
		// A listener is attached at every bind, whatever the add-habit mode is at that time.
		{
			// Setting a new listener replaces the one from the cell's last bind, so the captured
			// rci is always the item shown now.
			holder.root_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
			    	// The mode is read at click time. A row tapped while the mode is on opens
			    	// ExpandListActivity; otherwise it opens ChoiceActivity.
			    	if(bAddHabitMode == true){
			    		// A fresh copy is made on each tap, so changes to rci after binding still
			    		// reach the started activity.
			    		final CategoryItem item = convert2CI(rci);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(mContext, ExpandListActivity.class);
						// Receivers read the item back under the key "categoryitem".
						// putSerializable needs CategoryItem to be Serializable.
						bundle.putSerializable("categoryitem", item);
						intent.putExtras(bundle);
						mContext.startActivity(intent);   		
			    	}
			    	else{
						final CategoryItem item = convert2CI(rci);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(mContext, ChoiceActivity.class);
						bundle.putSerializable("categoryitem", item);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
			    	}
			    						
				}

			});	
		}
		
		
		return convertView;
	}
	
	public boolean isAddHabitMode() {
		return bAddHabitMode;
	}
	/**
	 * Stores the flag only. Click listeners read it when a tap happens, so no notifyDataSetChanged
	 * call is needed.
	 */
	public void setAddHabitMode(boolean bAddHabitMode) {
		this.bAddHabitMode = bAddHabitMode;

	}
}
