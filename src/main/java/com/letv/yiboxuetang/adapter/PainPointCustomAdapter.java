/*
 * Lists habit items with a name, a picture and a clock time, in two modes. Normally each row shows
 * an enable check box whose state is kept on the item as enable 1 or 0 and reported to the
 * optional OnPainPointSelectListener. In edit mode that box is hidden and a second box, toggled by
 * tapping the row, keeps its state in the item's isChecked flag; setSelectMode, removeSelection
 * and remove change those flags or the list. setEditor and setData only set fields, so the list
 * view must be refreshed after them.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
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
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.model.PainPointItem;
import com.letv.yiboxuetang.util.HttpUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PainPointCustomAdapter extends BaseAdapter {

	private final Context mContext;
	private ArrayList<PainPointItem> mPainPointItemList;
	private final LayoutInflater mInflater;
	private final SparseArray<View> mSpArray;
	private ArrayList<Integer> mSelectedList;
	private boolean isEditor = false;
	private OnPainPointSelectListener mOnPainPointSelectListener;
	public SelectionMode SelectMode = SelectionMode.NONE;

	public PainPointCustomAdapter(Context context, ArrayList<PainPointItem> painPointItemList) {
		mContext = context;
		mPainPointItemList = painPointItemList;
		mInflater = LayoutInflater.from(mContext);
		mSpArray = new SparseArray<View>();
		mSelectedList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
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

	/**
	 * Returns the live list, so changes the caller makes show in the adapter after a refresh.
	 */
	public ArrayList<PainPointItem> getList() {
		return mPainPointItemList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PainPointItem ppi = mPainPointItemList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_habit_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tv_clock = (TextView) convertView.findViewById(R.id.tv_clock);
			holder.tv_morning = (TextView) convertView.findViewById(R.id.tv_morningsong);
			holder.selectCb = (CheckBox) convertView.findViewById(R.id.select_cb);
			holder.radiobtn = (CheckBox) convertView.findViewById(R.id.radiobtn);
			holder.rela_parent = (RelativeLayout) convertView.findViewById(R.id.rela_parent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_morning.setText(ppi.name);
		// absolute image addresses are loaded as they are, others are relative to the resource host
		if (ppi.img.contains("cdn.example")) {
			Picasso.with(mContext).load(ppi.img).placeholder(R.drawable.default_cover).error(R.drawable.default_cover)
					.into(holder.img);
		} else {
			Picasso.with(mContext).load(HttpUtils.HOST_RESOURCE + ppi.img).placeholder(R.drawable.default_cover)
					.error(R.drawable.default_cover).into(holder.img);
		}

		// Drops the last colon-separated part, so "07:30:00" becomes "07:30"; time must contain a
		// colon, since an index of -1 makes substring throw.
		int index = ppi.time.lastIndexOf(":");
		holder.tv_clock.setText(ppi.time.substring(0, index));
		// Installed before setChecked, so a recycled box whose state differs from enable fires
		// during binding, reporting this item's id and writing the same enable value back.
		holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (mOnPainPointSelectListener != null) {
					mOnPainPointSelectListener.onPainPointSelect(ppi.id, isChecked);
				}

				if (isChecked)
					ppi.enable = 1;
				else
					ppi.enable = 0;
			}
		});
		// Only enable 1 counts as checked; any other value shows unchecked.
		holder.selectCb.setChecked(ppi.enable == 1);

		if (isEditor) {
			holder.radiobtn.setVisibility(View.VISIBLE);
			holder.selectCb.setVisibility(View.GONE);

		} else {
			holder.radiobtn.setVisibility(View.GONE);
			holder.selectCb.setVisibility(View.VISIBLE);
		}

		// The row listener is set only in edit mode; outside it the row is made unclickable, so a
		// listener left from an earlier bind does not fire.
		if (isEditor) {
			holder.rela_parent.setClickable(true);
			final ViewHolder tempHolder = holder;
			holder.rela_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box is toggled first and its new state copied to the item at this bind's
					// position, so a redraw keeps it.
					tempHolder.radiobtn.setChecked(!tempHolder.radiobtn.isChecked());
					mPainPointItemList.get(position).isChecked = tempHolder.radiobtn.isChecked();
				}
			});

		} else {
			holder.rela_parent.setClickable(false);
		}
		// This box has no change listener, so setting it here only restores the item's flag on
		// recycled rows.
		holder.radiobtn.setChecked(mPainPointItemList.get(position).isChecked);

		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView tv_clock;
		TextView tv_morning;
		CheckBox selectCb;
		View slayout;
		private RelativeLayout rela_parent;
		private CheckBox radiobtn;
	}

	/**
	 * Removes by equality and refreshes; an item that is not in the list leaves it unchanged.
	 */
	public void remove(PainPointItem data) {
		mPainPointItemList.remove(data);
		notifyDataSetChanged();
	}

	/**
	 * Clears every item's edit-mode flag and redraws.
	 */
	public void removeSelection() {
		for (PainPointItem myStoryItem : mPainPointItemList) {
			myStoryItem.isChecked = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * 更新数据
	 * 
	 * @param painPointItemList
	 */
	public void setData(ArrayList<PainPointItem> painPointItemList) {
		mPainPointItemList = painPointItemList;
	}

	public void setEditor(boolean isEditor) {
		this.isEditor = isEditor;
	}

	public void setPainPointSelectListener(OnPainPointSelectListener listener) {
		mOnPainPointSelectListener = listener;
	}

	/**
	 * SELECT_ALL and DESELECT_ALL set every item's flag, and other modes only record the mode.
	 * Nothing is redrawn here, so the caller must refresh the list view.
	 */
	public void setSelectMode(SelectionMode mode) {
		SelectMode = mode;
		if (mPainPointItemList != null && !mPainPointItemList.isEmpty()) {
			if (SelectMode == SelectionMode.SELECT_ALL) {
				for (PainPointItem myStoryItem : mPainPointItemList) {
					myStoryItem.isChecked = true;
				}
			} else if (SelectMode == SelectionMode.DESELECT_ALL) {
				for (PainPointItem myStoryItem : mPainPointItemList) {
					myStoryItem.isChecked = false;
				}
			}
		}
	}

	public void setSelectedList(ArrayList<Integer> selectedList) {
		mSelectedList = selectedList;
	}

}
