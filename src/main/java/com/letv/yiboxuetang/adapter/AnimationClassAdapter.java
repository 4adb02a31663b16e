/*
 * Binds a list of cartoon collection categories to rows, each showing the category name, an icon
 * and a nested grid of up to six of its albums that AnimationGridViewAdapter renders. The row's
 * "more" image turns the category into a CategoryItem and opens ChoiceActivity with it, unless
 * LeConfig.marker equals 2, in which case only a toast appears. Icons load through Picasso; on a
 * Picasso error the lazily created ImageLoader, shared by every row, retries the same URL.
 * updateData only swaps the list, so the caller must call notifyDataSetChanged afterwards.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.ChoiceActivity;
import com.letv.yiboxuetang.model.AlbumCollectionItem;
import com.letv.yiboxuetang.model.CartoonCollectionItem;
import com.letv.yiboxuetang.model.CategoryItem;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AnimationClassAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private ArrayList<CartoonCollectionItem> mCatelogList;
	private ImageLoader mImageLoader;

	public AnimationClassAdapter(Context context, ArrayList<CartoonCollectionItem> catelogList) {
		mContext = context;
		mCatelogList = catelogList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Copies each field into a CategoryItem so it can travel as a Serializable extra; the boolean
	 * enabled becomes 1 for true and 0 for false.
	 */
	private CategoryItem convert2CI(final CartoonCollectionItem cci){
		final CategoryItem ci = new CategoryItem();

		ci.id = cci.id;
		ci.name = cci.name;
		ci.code = cci.code;
		if(cci.enabled){
			ci.enabled = 1;
		}else{
			ci.enabled = 0;
		}
		ci.sort = cci.sort;
		ci.created_at = cci.created_at;
		ci.updated_at = cci.updated_at;
		ci.deleted_at = cci.deleted_at;
		ci.icon = cci.icon;
		ci.catalog = cci.catalog;
		ci.home_page = cci.home_page;
		
		return ci; 
	}

	@Override
	public int getCount() {
		if (mCatelogList != null) {
			return mCatelogList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mCatelogList != null) {
			return  mCatelogList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Unlike getCount this does not check for a null list, but getView is only asked for
		// positions below getCount, which is 0 when the list is null.
		final CartoonCollectionItem cci = mCatelogList.get(position);

		if (convertView == null) {
			viewHolder =new ViewHolder();
			convertView = mInflater.inflate(R.layout.cartoonlist_gridview_item, null);
			viewHolder.mIconImg =(ImageView)convertView.findViewById(R.id.icon_img);			
			viewHolder.mTitleTv =(TextView) convertView.findViewById(R.id.catelog_title_tv);
			viewHolder.mMoreImg =(ImageView) convertView.findViewById(R.id.more_img);
			viewHolder.mGridView = (GridView)convertView.findViewById(R.id.story_griditem);
			convertView.setTag(viewHolder);
		}else{
			viewHolder =(ViewHolder) convertView.getTag();
		}
		viewHolder.mTitleTv.setText(cci.name);
		
		if(Tools.isNotEmpty(cci.album_collection)){
			final ArrayList<AlbumCollectionItem> list2 = cci.album_collection;
			// Caps the nested grid at six items: 10 albums show 6, and 3 albums show all 3.
			int gridCount = Math.min(6, list2.size());
			// Copying the subList gives the grid adapter its own list instead of a view backed by
			// the category's album list.
			final ArrayList<AlbumCollectionItem> list = new ArrayList<AlbumCollectionItem>(list2.subList(0, gridCount));
			// A fresh grid adapter is built every time the row binds, recycled rows included, so
			// the grid always matches the current category.
			AnimationGridViewAdapter animationadapter = new AnimationGridViewAdapter(mContext,list);
			viewHolder.mGridView.setAdapter(animationadapter);
			animationadapter.notifyDataSetChanged();
		}else{
			// Clearing the adapter stops a recycled row from still showing the previous category's
			// albums.
			viewHolder.mGridView.setAdapter(null);
		}
		
		// Final local copy so the error callback can target this row's ImageView.
		final ImageView imgTmp = viewHolder.mIconImg;
		if(Tools.isNotEmpty(cci.icon)){
			Picasso.with(mContext).load(cci.icon).
			placeholder(R.drawable.default_cover).
			error(R.drawable.default_cover).
			into(viewHolder.mIconImg, new Callback() {
				@Override
				public void onSuccess() {
				}
				@Override
				public void onError() {
					// Created on the first Picasso error only, then reused for later errors from
					// any row.
					if(mImageLoader == null){
						mImageLoader = new ImageLoader(mContext);
					}
					mImageLoader.DisplayImage(cci.icon, imgTmp, false);
				}
			});			
		}else{
			// Cancelling any pending load keeps an earlier request for this recycled ImageView
			// from replacing the default cover.
			Picasso.with(mContext).cancelRequest(viewHolder.mIconImg);
			viewHolder.mIconImg.setTag(null);
			viewHolder.mIconImg.setImageResource(R.drawable.default_cover);
		}

		// The listener is replaced on each bind so it captures the category now shown in this row.
		viewHolder.mMoreImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(LeConfig.marker == 2){
					CommonUtil.showToask(mContext, "仅限高配版使用!");
				}else{
					final CategoryItem ci = convert2CI(cci);

					if(ci.name.equals("经典绘本")){
						
					}else{
						final Intent intent = new Intent();
						final Bundle bundle = new Bundle();
						// ChoiceActivity receives the converted category under the key
						// "categoryitem".
						intent.setClass(mContext , ChoiceActivity.class);
						bundle.putSerializable("categoryitem", ci);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Only the reference changes; nothing redraws until notifyDataSetChanged is called.
	 */
	public void updateData(ArrayList<CartoonCollectionItem> mList) {
		mCatelogList = mList;
	}


	/**
	 * Kept as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		public ImageView mIconImg;
		public TextView mTitleTv;
		public ImageView mMoreImg;
		public GridView mGridView;
	}
}
