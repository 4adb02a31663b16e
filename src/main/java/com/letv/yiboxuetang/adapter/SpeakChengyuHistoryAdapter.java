/*
 * Shows a history of chengyu turns, one row per SpeakChengyuItem, with the first four characters
 * of its content split across four text views. Rows posted by PosterType.Turing use the zhdd
 * history layout. Other rows use the "me" history layout and also get the baby avatar, cropped to
 * a circle, from a URI read from shared preferences. Row views are cached per position in mSArray.
 * updateData replaces the list contents and clears that cache, so every row is rebuilt with the
 * layout that matches its poster type.
 */
package com.letv.yiboxuetang.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.enums.PosterType;
import com.letv.yiboxuetang.model.SpeakChengyuItem;
import com.letv.yiboxuetang.util.CircleTransform;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpeakChengyuHistoryAdapter extends BaseAdapter {

	/**
	 * Read once in the constructor, so later changes to the stored preference are not seen by this
	 * adapter.
	 */
	private final Uri BabyUri;
	private final List<SpeakChengyuItem> wordList; 	
	private final SparseArray<View> mSArray;
	private final Activity mContext;
	private final LayoutInflater mInflater;

	public SpeakChengyuHistoryAdapter(Activity ctx,  List<SpeakChengyuItem> mList) {

		mContext = ctx;
		wordList = mList;
		mInflater = LayoutInflater.from(mContext);
		mSArray = new SparseArray<View>();
		SharedPreferences userSp = mContext.getSharedPreferences("com.letv.xiaoxiaoban.user", Activity.MODE_PRIVATE);
		BabyUri = Uri.parse(userSp.getString("baby_image",""));
	}

	@Override
	public int getCount() {
		return wordList.size();
	}

	@Override
	public Object getItem(int position) {
		return wordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The framework's convertView is ignored. Caching by position keeps each row on the layout
		// chosen for its poster type.
		convertView = mSArray.get(position);
		final SpeakChengyuItem item = wordList.get(position);
		SpeakChengyuItem item2 = wordList.get(position);
		Log.d("SpeakChengyuItem", "getView: position = " + position
				+ "item =  " + item2.ChengyuItem.analyze + " type =  "
				+ item2.toString());

		// Replaced by the tagged holder when the cached view is reused.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			// The layout is picked by poster type only when a position's view is first inflated.
			if (item.posterType.equals(PosterType.Turing)) {
				convertView = mInflater.inflate(R.layout.zhdd_history_list_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.me_history_list_item, null);
			}

			holder.avatarImg = (ImageView) convertView.findViewById(R.id.avatar_img);
			holder.tv11 = (TextView) convertView.findViewById(R.id.tv11);
			holder.tv22 = (TextView) convertView.findViewById(R.id.tv22);
			holder.tv33 = (TextView) convertView.findViewById(R.id.tv33);
			holder.tv44 = (TextView) convertView.findViewById(R.id.tv44);
			convertView.setTag(holder);
			mSArray.put(position, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			//填充汉字内容
			holder.tv11.setText(item.ChengyuItem.content.substring(0, 1));
			// Content needs at least four characters, or substring throws
			// StringIndexOutOfBoundsException. Characters after the fourth are not shown.
			holder.tv22.setText(item.ChengyuItem.content.substring(1, 2));
			holder.tv33.setText(item.ChengyuItem.content.substring(2, 3));
			holder.tv44.setText(item.ChengyuItem.content.substring(3, 4));

			// Only non-Turing rows get the avatar, and only when Tools.isNotEmpty accepts the URI.
			if (!item.posterType.equals(PosterType.Turing)) {
				if(Tools.isNotEmpty(BabyUri)) {
					Picasso.with(mContext).load(BabyUri)
					.placeholder(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
					.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
					.transform(new CircleTransform()).into(holder.avatarImg);
				}
			}
		}
		return convertView;
	}

	/**
	 * Changes the list handed to the constructor in place. Clearing mSArray makes every position
	 * re-inflate, so rows pick up new items and a matching layout.
	 */
	public void updateData(List<SpeakChengyuItem> list) {
		wordList.clear();
		wordList.addAll(list);
		mSArray.clear();
		this.notifyDataSetChanged();
	}

	
	private class ViewHolder {
		ImageView avatarImg;
		TextView tv11;
		TextView tv22;
		TextView tv33;
		TextView tv44;

	}

}
