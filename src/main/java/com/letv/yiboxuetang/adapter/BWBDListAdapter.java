/*
 * Shows question and answer pairs as rows, reusing row views through convertView and a ViewHolder.
 * setData and updateList both only replace the list reference, so the caller must call
 * notifyDataSetChanged to redraw. The editor and select-all flags are stored and read through the
 * accessors; getView does not read them.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.BWBDItem;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BWBDListAdapter extends BaseAdapter {

	private ArrayList<BWBDItem> mList;
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private boolean isEditor=false;//是否编辑状态
	private boolean isSelectAll = false;//是否全选
	
	public BWBDListAdapter(BaseActivity mContext, ArrayList<BWBDItem> list) {
		this.mContext = mContext;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData (ArrayList<BWBDItem> list) {
		mList = list;
	}
	
	/**
	 * 更新list数据
	 */
	public void updateList(ArrayList<BWBDItem> list) {
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null whenever the adapter is attached, since its size is read
		// without a check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// Any row recycled from convertView gets both texts overwritten, so no stale question
			// or answer remains.
			final BWBDItem item  = mList.get(position);
			ViewHolder viewholder=null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bwbditem, null);
				viewholder =new ViewHolder();
				viewholder.tv_question =(TextView)convertView.findViewById(R.id.tv_question);
				viewholder.tv_answer2222 = (TextView)convertView.findViewById(R.id.tv_answer2222);
				convertView.setTag(viewholder);
			}else{
				viewholder =(ViewHolder) convertView.getTag();
			}

			viewholder.tv_question.setText(item.question);
			viewholder.tv_answer2222.setText(item.answer);
		return convertView;
	}


	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		private TextView tv_question;
		private TextView tv_answer2222;
	}

	/**
	 * 获取是否是编辑模式
	 */
	public boolean isEditor() {
		return isEditor;
	}
	
	/**
	 * 设置是否是编辑模式
	 */
	public void setEditor(boolean b) {
		this.isEditor = b;
	}

	/**
	 * 设置全选状态
	 */
	public  void setSelectAll(boolean b) {
		// Setting either state also switches editor mode on, whether b is true or false.
		isSelectAll = b;
		isEditor = true;
	}
	
}
