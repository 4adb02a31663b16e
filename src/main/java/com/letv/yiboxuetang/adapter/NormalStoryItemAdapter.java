/*
 * Binds a list of story items to rows, showing each item's number, title and description, and a
 * diamond icon only for items that need VIP. Each row has a more button that toggles a panel of
 * five action areas, and the adapter itself is the click listener for all five. getView tags each
 * action area with the row's current item. onClick reads that tag back and shows a short toast
 * naming the action and the item number, so the tag must be set before any click can be handled.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.NormalStoryitemVo;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class NormalStoryItemAdapter extends BaseAdapter implements View.OnClickListener{

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference: getCount and getView read it directly, so changes made to the caller's
	 * list show once the list view is refreshed.
	 */
	private ArrayList<NormalStoryitemVo> mList;
	public NormalStoryItemAdapter(BaseActivity context,ArrayList<NormalStoryitemVo> list){
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		this.mList=list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		NormalStoryitemVo data=mList.get(position);
		// Child views are looked up only when a row is first inflated and are cached in the holder
		// stored in the view's tag; recycled rows reuse that holder.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_normalstory, null);
			holder.number=(TextView) convertView.findViewById(R.id.number);
			holder.diamondicon=(ImageView) convertView.findViewById(R.id.diamondimg);
			holder.playtag=(ImageView)convertView.findViewById(R.id.playtag);
			holder.storyname=(TextView) convertView.findViewById(R.id.storyname);
			holder.descrtion=(TextView) convertView.findViewById(R.id.description);
			holder.morebtn=(ImageButton) convertView.findViewById(R.id.more);
			holder.layout_other=(LinearLayout) convertView.findViewById(R.id.layout_other);
			holder.add_to=(LinearLayout) convertView.findViewById(R.id.item_add);
			holder.story_list=(LinearLayout) convertView.findViewById(R.id.item_list);
			holder.download_to=(LinearLayout) convertView.findViewById(R.id.item_download);
			holder.love_to=(LinearLayout) convertView.findViewById(R.id.item_love);
			holder.talk_to=(LinearLayout) convertView.findViewById(R.id.item_talk);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		//赋值
		holder.number.setText(data.no+"");
		if(data.isNeedVip){
			holder.diamondicon.setVisibility(View.VISIBLE);
		}else{
			holder.diamondicon.setVisibility(View.GONE);
		}
		holder.storyname.setText(data.title);
		holder.descrtion.setText(data.descrtion);
		// The listener is replaced on each bind. It toggles this holder's own panel, which is
		// shown again on each bind, as the layout inflates it, so a reused row does not keep the
		// previous item's panel state.
		holder.layout_other.setVisibility(View.VISIBLE);
		// A final copy lets the anonymous listener reach this row's holder.
		final ViewHolder tempHolder=holder;
		holder.morebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isShown is true only when the panel and all its ancestors are visible, so the
				// first tap after a bind hides the panel.
				if(tempHolder.layout_other.isShown()){
					tempHolder.layout_other.setVisibility(View.GONE);
				}else{
					tempHolder.layout_other.setVisibility(View.VISIBLE);
				}
			}
		});
		setListener(holder, data);
		return convertView;
	}
	/**
	 * Runs on every bind, so the tags are overwritten and a recycled row's actions refer to the
	 * item it now shows, not the one it showed before.
	 */
	private void setListener(ViewHolder holder,NormalStoryitemVo data){
		holder.add_to.setTag(data);
		holder.add_to.setOnClickListener(this);
		holder.story_list.setTag(data);
		holder.story_list.setOnClickListener(this);
		holder.download_to.setTag(data);
		holder.download_to.setOnClickListener(this);
		holder.love_to.setTag(data);
		holder.love_to.setOnClickListener(this);
		holder.talk_to.setTag(data);
		holder.talk_to.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The tag set in setListener supplies the item, and the view id picks the action; ids
		// other than the five action areas fall through and do nothing.
		NormalStoryitemVo data=(NormalStoryitemVo) v.getTag();
		switch(v.getId()){
		case R.id.item_add:
			Toast.makeText(mContext, "添加到故事单"+data.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_list:
			Toast.makeText(mContext, "故事单"+data.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_download:
			Toast.makeText(mContext, "下载"+data.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_love:
			Toast.makeText(mContext, "喜欢"+data.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_talk:
			Toast.makeText(mContext, "对话"+data.no, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	private static class ViewHolder{
		private TextView number;
		private ImageView diamondicon;
		private ImageView playtag;
		private TextView storyname;
		private TextView descrtion;
		private ImageButton morebtn;
		private LinearLayout layout_other;
		private LinearLayout add_to;
		private LinearLayout story_list;
		private LinearLayout download_to;
		private LinearLayout love_to;
		private LinearLayout talk_to;
	}
}
