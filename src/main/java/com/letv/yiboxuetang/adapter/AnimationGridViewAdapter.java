/*
 * Fills a grid with album cells, each showing a cover and a name; tapping the cover opens
 * RadioDetailActivity for one fixed album name and StoryDetailActivity for every other, passing
 * the album id. LeConfig.marker equal to 2 shows a toast instead. Views are cached per position in
 * a SparseArray rather than recycled through convertView, so each position keeps its own view for
 * the adapter's lifetime. Covers load with Picasso, falling back to a lazily created ImageLoader
 * on error.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.RadioDetailActivity;
import com.letv.yiboxuetang.activity.StoryDetailActivity;
import com.letv.yiboxuetang.model.AlbumCollectionItem;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AnimationGridViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<AlbumCollectionItem> mList;
	private ImageLoader mImageLoader;
	private final SparseArray<View> saArray = new SparseArray<View>();

	public AnimationGridViewAdapter(Context context,ArrayList<AlbumCollectionItem> arrayList) {
		mContext = context;
		mList	= arrayList;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is ignored; the view cached for this position is reused, so a grid of six
		// items inflates six views once.
		View view = saArray.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view  = LayoutInflater.from(mContext).inflate(R.layout.horizontallist_item, null, false);
			holder.storyimg  = (ImageView) view.findViewById(R.id.img);
			holder.storytittle  = (TextView) view.findViewById(R.id.tittle);
			view.setTag(holder);
			saArray.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// getCount is 0 when the list is null, so this guard only matters if getView is called
		// directly.
		if (mList != null) {
			final AlbumCollectionItem aci = mList.get(position);
			// Rebinding sets a new listener that captures the item at this position.
			holder.storyimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(LeConfig.marker == 2){
						CommonUtil.showToask(mContext, "仅限高配版使用!");
					}else{
						final Intent intent = new Intent();
						if (aci.getName().equals("宝宝电台")) {
							intent.setClass(mContext, RadioDetailActivity.class);
						} else {
							intent.setClass(mContext, StoryDetailActivity.class);
						}					
						// Both detail screens get the album id under the extra key "id".
						intent.putExtra("id", aci.getId());
						mContext.startActivity(intent);
					}
				}
			});
			holder.storytittle.setText(aci.getName());
			final ImageView storyImage = holder.storyimg;

			// With an empty cover nothing is loaded and the cached view keeps its current image.
			if(Tools.isNotEmpty(aci.getCover())){        		
				Picasso.with(mContext).load(aci.getCover()).
				placeholder(mContext.getResources().getDrawable(R.drawable.default_cover)).
				error(mContext.getResources().getDrawable(R.drawable.default_cover)).
				into(holder.storyimg,new Callback() {
					@Override
					public void onSuccess() {
					}
					@Override
					public void onError() {
						// Built once on the first load error and reused for later errors.
						if(mImageLoader == null){
							mImageLoader = new ImageLoader(mContext);
						}
						mImageLoader.DisplayImage(aci.getCover(), storyImage, false);
					}
				});
			}
		}

		return view;
	}
	private class ViewHolder {
		ImageView storyimg;
		TextView storytittle;
	}
}
