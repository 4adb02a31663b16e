/*
 * Shows a list of AlbumCollectionItem entries, each with a round frame, a title and an image;
 * tapping the image reports the item's id to the PhotoSourceDelegate. getView keeps one inflated
 * row per position in a SparseArray and ignores the convertView it is given, so each position
 * reuses only its own view. Items with ids 2 to 8 get a fixed built-in icon. A non-empty cover URL
 * is then loaded over that icon with Picasso, and a failed load falls back to the app's own
 * ImageLoader.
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
import com.letv.yiboxuetang.intface.PhotoSourceDelegate;
import com.letv.yiboxuetang.model.AlbumCollectionItem;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatWallPaperAapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<AlbumCollectionItem> mList;
	/**
	 * Row views keyed by position. Entries are never removed, so the array keeps one view for
	 * every position ever shown.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();
	private PhotoSourceDelegate mPhotoSourceDelegate;
	/**
	 * Created on the first Picasso failure and then shared by every later fallback.
	 */
	private ImageLoader mImageLoader;
	private class ViewHolder {
		ImageView img2;
		ImageView storyimg;
		TextView storytittle;
	}

	public ChatWallPaperAapter(Context context, ArrayList<AlbumCollectionItem> albumList) {
		mContext = context;
		mList = albumList;


	}

    public int getCount() {
    	if (mList == null)
    		return 0;
        return mList.size();
    }

    public Object getItem(int position) {
    	if (mList == null)
    		return null;

        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    @SuppressLint({ "NewApi", "InflateParams" })
	public View getView(final int position, View view, ViewGroup parent) {
    	// Only a view cached for this exact position is reused; the passed-in view plays no part.
    	View itemView = saArray.get(position);
    	final ViewHolder holder;
    	if (itemView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.horizontallist_item_2, null, false);
            holder.storyimg = (ImageView) itemView.findViewById(R.id.img);
            holder.img2 = (ImageView) itemView.findViewById(R.id.img2);
            holder.storytittle = (TextView) itemView.findViewById(R.id.tittle);
            itemView.setTag(holder);
            saArray.put(position, itemView);
        }else{
        	holder = (ViewHolder)itemView.getTag();
        }

        holder.img2.setImageResource(R.drawable.round_image_frame);
        if (mList != null) {
			final AlbumCollectionItem item = mList.get(position);
			// Ids outside 2 to 8 set no icon here, so a cached row keeps the image it showed
			// before.
			if(item.getId() == 2){
				holder.storyimg.setImageResource(R.drawable.christmas_theme_icon);

			}
			if(item.getId() == 3){
				holder.storyimg.setImageResource(R.drawable.foggy_theme_icon);
			}
			if(item.getId() == 4){
				holder.storyimg.setImageResource(R.drawable.newspring_theme_icon);
			}
			if(item.getId() == 5){
				holder.storyimg.setImageResource(R.drawable.through_universe_theme_icon);
			}
			if(item.getId() == 6){
				holder.storyimg.setImageResource(R.drawable.love_theme_icon);
			}
			if(item.getId() == 7){
				holder.storyimg.setImageResource(R.drawable.camera_icon);
			}
			if(item.getId() == 8){
				holder.storyimg.setImageResource(R.drawable.gallery_icon);
			}

			// A fresh listener replaces the old one on each call, so a tap reports the id of the
			// item now at this position.
			holder.storyimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mPhotoSourceDelegate!=null){
						mPhotoSourceDelegate.onPhotoSource(item.getId());
					}
				}
			});

			final ImageView storyImage = holder.storyimg;
			holder.storytittle.setText(item.getName());

			// The placeholder covers the id-based icon as soon as loading starts, and the cover
			// image replaces it on success.
			if (Tools.isNotEmpty(item.getCover())) {
				/**
				 * 图片异常或错误时，加载默认图片
		        */
				Picasso.with(mContext)
				.load(item.getCover())
				.placeholder(
						mContext.getResources().getDrawable(R.drawable.default_cover))
				.error(
						mContext.getResources().getDrawable(R.drawable.default_cover))
				.into(storyImage, new Callback() {
					@Override
					public void onError() {
						// Picasso has already shown default_cover as its error image; the app
						// loader then retries the same URL.
						if (mImageLoader == null)
							mImageLoader = new ImageLoader(mContext);

						mImageLoader.DisplayImage(item.getCover(), storyImage, false);
					}

					@Override
					public void onSuccess() {
					}
				});
			}
		}

        return itemView;
    }



	public void setPhotoSourceDelegate(PhotoSourceDelegate photoSourceDelegate) {
		this.mPhotoSourceDelegate = photoSourceDelegate;
	}

}
