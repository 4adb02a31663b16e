/*
 * Lists habit items, each showing a name, a short description, a participant count, a picture and
 * a select check box. Checking a box stores the state on the item and reports it through the
 * optional OnPainPointSelectListener. Tapping the row opens the discussion screen with the item's
 * details and the selected-id list, expecting a result. Tapping the select area forwards to the
 * check box, so both paths end in the same listener.
 */
package com.letv.yiboxuetang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.PainPointDiscussionActivity;
import com.letv.yiboxuetang.model.PainPointItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PainPointAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<PainPointItem> mPainPointItemList;
	private final LayoutInflater mInflater;
	private final SparseArray<View> mSpArray;
	/**
	 * Sent to the discussion screen in the intent; starts empty and is replaced by
	 * setSelectedList.
	 */
	private ArrayList<Integer> mSelectedList;

	private OnPainPointSelectListener mOnPainPointSelectListener;

	public PainPointAdapter(Context context, ArrayList<PainPointItem> painPointItemList) {
		mContext = context;
		mPainPointItemList = painPointItemList;
		mInflater = LayoutInflater.from(mContext);
		mSpArray = new SparseArray<View>();
		mSelectedList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		// A null list yields an empty adapter instead of failing.
		if (null != mPainPointItemList) {
			return mPainPointItemList.size();
		}
		return 0;
	}

	@Override
	public PainPointItem getItem(int position) {
		if (null != mPainPointItemList) {
			return mPainPointItemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (null != mPainPointItemList) {
			return position;
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PainPointItem ppi = mPainPointItemList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.painpoint_item_layout, null);
			holder.touchAreaLayout = (RelativeLayout) convertView.findViewById(R.id.touch_area_layout);
			holder.backgroundImg = (ImageView) convertView.findViewById(R.id.painpoint_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.desc_tv);
			holder.timeLengthTv = (TextView) convertView.findViewById(R.id.timelength_tv);
			holder.numberTv = (TextView) convertView.findViewById(R.id.participate_number_tv);
			holder.selectCb = (CheckBox) convertView.findViewById(R.id.select_cb);
			holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.select_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.descriptionTv.setText(ppi.desc_short);
		holder.nameTv.setText(ppi.name);
		holder.numberTv.setText("已有" + ppi.user_number + "人参加");
		// Picasso ties the request to the target view, so a new load replaces any pending one for
		// the recycled image.
		Picasso.with(mContext).load(ppi.img).placeholder(R.drawable.default_cover).error(R.drawable.default_cover)
				.into(holder.backgroundImg);
		// The listener is installed before setChecked, so when a recycled box's state differs from
		// ppi.selected it fires during binding and reports this item's id and stored state to the
		// callback.
		holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (mOnPainPointSelectListener != null) {
					mOnPainPointSelectListener.onPainPointSelect(ppi.id, isChecked);
				}
				// Keeping the state on the item lets the next bind of a recycled row restore it.
				ppi.selected = isChecked;
			}
		});
		holder.selectCb.setChecked(ppi.selected);

		holder.touchAreaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The launch below uses request code 111 to identify the result when it reaches
				// the hosting activity; mContext must be an Activity, or the cast fails.
				Intent intent = new Intent(mContext, PainPointDiscussionActivity.class);
				intent.putExtra("name", ppi.name);
				intent.putExtra("number", ppi.user_number);
				intent.putExtra("img", ppi.img);
				intent.putExtra("desc", ppi.desc);
				intent.putExtra("desc_short", ppi.desc_short);
				intent.putExtra("habit_id", ppi.id);
				intent.putExtra("selected", ppi.selected);
				Bundle bundle = new Bundle();
				bundle.putIntegerArrayList("selected_list", mSelectedList);
				// Single top reuses the discussion activity when it is already on top instead of
				// stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bundle);
				((Activity) mContext).startActivityForResult(intent, 111);
			}
		});

		final ViewHolder tempHolder = holder;
		holder.selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick toggles the box and runs its change listener, just as a direct tap
				// would.
				tempHolder.selectCb.performClick();
			}
		});

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout touchAreaLayout;
		ImageView backgroundImg;
		TextView nameTv;
		TextView descriptionTv;
		TextView timeLengthTv;
		TextView numberTv;
		CheckBox selectCb;
		RelativeLayout selectLayout;
	}

	public void setPainPointSelectListener(OnPainPointSelectListener listener) {
		mOnPainPointSelectListener = listener;
	}

	public void setSelectedList(ArrayList<Integer> selectedList) {
		mSelectedList = selectedList;
	}
}
