/*
 * Grid adapter for recommended albums, where each cell shows a cover image and title. Cell views
 * are cached per position in saArray, so the framework's convertView is not reused. Clicking an
 * image passes its AlbumItem to the listener set through setOnRecommendItemClickListener, if one
 * is set. Covers load through Picasso. On a Picasso error the app's own ImageLoader, created
 * lazily on the first failure, loads the same URL into the same view.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.OnRecommendItemClickListener;
import com.letv.yiboxuetang.model.AlbumItem;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendGridAdapter extends BaseAdapter {
	/**
	 * Optional callback; while it is null, image clicks are ignored.
	 */
	private OnRecommendItemClickListener mOnRecommendItemClickListener;
	private ImageLoader mImageLoader;
	private final List<AlbumItem> mList;
	private final Context mContext;

	/**
	 * Cells keyed by position, inflated once each and returned on later calls for that position.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();

	public RecommendGridAdapter(Context ctx, List<AlbumItem> realList) {
		mContext = ctx;
		mList = realList;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid instead of an exception.
		if (mList == null) return 0;
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) return null;
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		convertView = saArray.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontallist_item_2, null, false);
			holder.storyimg = (ImageView) convertView.findViewById(R.id.img);	
			holder.storytittle = (TextView) convertView.findViewById(R.id.tittle);	
			convertView.setTag(holder);
			saArray.put(position, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners and text are re-applied on every call, so the click handler always captures
		// the current AlbumItem for this position.
		if (mList != null) {
			final AlbumItem ai = mList.get(position);
			View.OnTouchListener onTouchListener = CommonUtil.VIEW_TOUCH_DARK; 
			holder.storyimg.setOnTouchListener(onTouchListener);
			holder.storyimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnRecommendItemClickListener != null) {
						 mOnRecommendItemClickListener.onRecommendItemClick(ai);
					}
				}
			});
			holder.storytittle.setText(ai.title);
			final ImageView img = holder.storyimg;
			// With no cover URL, no load starts and the image keeps whatever it already shows.
			if (Tools.isNotEmpty(ai.album_cover)) {
				Picasso.with(mContext)
				.load(ai.album_cover)
				.fit()
				.centerCrop()
				.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
				.error(mContext.getResources().getDrawable(R.drawable.default_cover))
				.into(img, new Callback() {
					
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onError() {
						// fall back to the app's own loader when Picasso fails
						if(mImageLoader == null) {
							// One fallback loader is shared by all cells after the first Picasso
							// failure.
							mImageLoader = new ImageLoader(mContext);
						}
						mImageLoader.DisplayImage(ai.album_cover, img, false);
					}
				});
			}
		}
		return convertView;
	}
	
	public void setOnRecommendItemClickListener(OnRecommendItemClickListener l) {
		mOnRecommendItemClickListener = l;
	}

	private class ViewHolder {
		ImageView	 		storyimg;
		TextView 			storytittle;	
	}
}
