/*
 * Binds a list of AlbumItem episodes into list rows, each with a zero-padded sequence number, a
 * title line with episode number and duration, a "new" badge, an expandable action menu and a tip
 * panel that rotates into view. Three position fields record which row is highlighted, which row's
 * menu is open and which row shows the rotating tip. getView reads all three on every bind, so the
 * setters and the menu toggle call notifyDataSetChanged to redraw rows. Taps on menu entries are
 * forwarded to an OnMenuClickListener, which receives the item's id and the strings prepared in
 * getView.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.AlbumItem;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.util.animation.Rotate3dAnimation;
import com.letv.yiboxuetang.view.ExpandableLayout;

import java.util.ArrayList;

public class StoryNumberListAdapter extends BaseAdapter
{

	private final Context mContext;

	private final ArrayList<AlbumItem> mList;

	private OnMenuClickListener mOnMenuClickListener;

	/**
	 * Position of the row whose ExpandableLayout menu is open, or -1 when no menu is open; the
	 * addlist click handler writes it directly.
	 */
	public int selectedPosition = -1;

	/**
	 * Position of the row whose vip_tip_layout should be visible. Opening a menu resets it to -1.
	 */
	public int selectedRotatePosition = -1;

	/**
	 * Row drawn in the highlight colour with the playing icon shown, or -1 for none.
	 */
	private int highLightPosition = -1;

	/**
	 * Gives a menu entry pressed feedback: orange text on press, white again on release or cancel.
	 * Returning false leaves the event unconsumed, so the entry's normal click listener still
	 * fires.
	 */
	private void changeClickBgColor(final TextView tvIndex)
	{
		tvIndex.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
			{
				if(paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					tvIndex.setTextColor(mContext.getResources().getColor(R.color.orange_color));
				}
				// 用户松开
				else if(paramMotionEvent.getAction() == MotionEvent.ACTION_UP
						|| paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL)
				{
					tvIndex.setTextColor(mContext.getResources().getColor(R.color.white_color));
				}
				return false;
			}
		});
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty rather than throwing.
		if(mList == null)
		{
			return 0;
		}
		return mList.size();
	}

	public int getHighLightPosition()
	{
		return highLightPosition;
	}

	@Override
	public Object getItem(int i)
	{
		if(mList == null)
		{
			return null;
		}
		// An index outside the list throws from ArrayList.get; only the null list is guarded.
		return mList.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The row position serves as the id, so ids are not stable across list changes.
		return i;
	}

	public OnMenuClickListener getOnMenuClickListener()
	{
		return mOnMenuClickListener;
	}

	public int getSelectedRotatePosition()
	{
		return selectedRotatePosition;
	}

	@SuppressLint({"InflateParams", "ResourceAsColor"})
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// With no data the recycled view is handed back unchanged.
		if(mList == null || mList.size() == 0){return view;}
		AlbumItem item = mList.get(position);
		final String album_name = item.album_name;
		final String name = item.title;
		boolean favorite = item.favorite;
		final String order = "" + item.sort;
		final String reslen = Tools.secToTime(item.length);
		// Null tags become "" so the equals("new") check below cannot throw.
		final String tags = (item.tags != null) ? item.tags : "";
		final int id = item.id;
		ViewHolder holder;
		// ViewHolder pattern: look up child views once per inflated row and keep them in the row's
		// tag for reuse.
		if(view == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.story_number_listitem, null, false);
			holder.storynumber = (TextView) view.findViewById(R.id.storynumber);
			holder.storytittle = (TextView) view.findViewById(R.id.storytittle);
			holder.singleNewImageView = (ImageView) view.findViewById(R.id.single_new_imageview);
			holder.addlist = (LinearLayout) view.findViewById(R.id.addlist);
			holder.more_layout = (LinearLayout) view.findViewById(R.id.more_layout);
			holder.loveStateImg = (ImageView) view.findViewById(R.id.love_or_not_img);
			holder.moreLayout = (ExpandableLayout) view.findViewById(R.id.list_item_more_layout);
			holder.tv_seqno = (TextView) view.findViewById(R.id.tv_seqno);
			holder.tv_addtolist = (TextView) view.findViewById(R.id.tv_addtolist);
			holder.tv_storylist = (TextView) view.findViewById(R.id.tv_storylist);
			holder.tv_download = (TextView) view.findViewById(R.id.tv_download);
			holder.tv_favorite = (TextView) view.findViewById(R.id.tv_favorite);
			holder.apply_btn = (Button) view.findViewById(R.id.apply_btn);
			holder.tv_talk = (TextView) view.findViewById(R.id.tv_talk);
			holder.img_diamond = (ImageView) view.findViewById(R.id.img_diamond);
			holder.img_playing_icon = (ImageView) view.findViewById(R.id.img_playing_icon);
			holder.frame_view = (FrameLayout) view.findViewById(R.id.frame_view);
			holder.rootview = view.findViewById(R.id.rootview);
			holder.vip_tip_layout = view.findViewById(R.id.vip_tip_layout);
			view.setTag(holder);
		}else
		{
			holder = (ViewHolder) view.getTag();
		}
		// The item is stored on the view rather than captured, so the click handler reads the item
		// bound most recently to this recycled row.
		holder.more_layout.setTag(item);// 进行设置对应的item 数据,之后用这个参数进行传递
		final LinearLayout moreV = holder.more_layout;
		ImageView loveOrNotImg = (ImageView) view.findViewById(R.id.love_or_not_img);

		// Listeners are re-set on every bind because a recycled row gets a new position and item
		// each time.
		holder.more_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnMenuClickListener != null)
				{
					mOnMenuClickListener.OnClickMore(position, (AlbumItem) v.getTag(), moreV);
				}

			}
		});

		final ExpandableLayout expandView = holder.moreLayout;
		if(mList == null || holder.storynumber == null)return view;
		if(tags.equals("new"))
		{
			holder.singleNewImageView.setVisibility(View.VISIBLE);
		}else
		{
			holder.singleNewImageView.setVisibility(View.GONE);
		}
		// Pads to two digits: position 4 shows "05", position 9 shows "10".
		if(position + 1 < 10)
		{
			holder.tv_seqno.setText("0" + (position + 1));
		}else
		{
			holder.tv_seqno.setText(position + 1 + "");
		}

		// The else branch restores the default colours because a recycled row may still carry the
		// highlight from an earlier position.
		if(highLightPosition == position)
		{
			holder.storynumber.setTextColor(Color.parseColor("#f6b559"));
			holder.tv_seqno.setTextColor(Color.parseColor("#f6b559"));
			holder.img_playing_icon.setVisibility(View.VISIBLE);
		}else
		{
			holder.img_playing_icon.setVisibility(View.GONE);
			holder.frame_view.setVisibility(View.VISIBLE);
			holder.storynumber.setTextColor(mContext.getResources().getColor(R.color.black_color));
			holder.tv_seqno.setTextColor(Color.parseColor("#969696"));
		}
		// For sort 3 this gives album_name + " 第3集 (" + reslen + ")".
		holder.storynumber.setText(album_name + " 第" + order + "集 (" + reslen + ")");
		if(Tools.isEmpty(""))
		{
			holder.storytittle.setText(name);
		}else
		{
			holder.storytittle.setText("");
		}
		// The rotation starts only when the tip is not yet visible, so repeated rebinds from
		// notifyDataSetChanged do not restart it. It turns from -90 to 0 degrees, sized from the
		// layout's current width and height.
		if(selectedRotatePosition == position && holder.vip_tip_layout.getVisibility() != View.VISIBLE)
		{
			final View vip_tip_layout_tmp = holder.vip_tip_layout;
			Rotate3dAnimation rotate = Tools.get3DRotationAnim(vip_tip_layout_tmp.getWidth(),
					vip_tip_layout_tmp.getHeight(), -90, 0, false);
			rotate.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationEnd(Animation paramAnimation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation paramAnimation)
				{

				}

				@Override
				public void onAnimationStart(Animation paramAnimation)
				{

				}
			});
			vip_tip_layout_tmp.startAnimation(rotate);
			vip_tip_layout_tmp.setVisibility(View.VISIBLE);
		}else if(selectedRotatePosition != position)
		{
			holder.vip_tip_layout.clearAnimation();
			if(holder.vip_tip_layout.getVisibility() == View.VISIBLE)
			{
				holder.vip_tip_layout.setVisibility(View.GONE);
			}
		}
		holder.apply_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}

		});
		holder.addlist.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{// 我在列表点击更多按钮进行操作 比如 添加至列表等, 展开更多窗口
				// Collapsing leaves selectedPosition set until the collapse finishes, so the
				// rebind triggered below keeps this menu VISIBLE while it animates closed.
				if(expandView.getVisibility() == View.VISIBLE)
				{
					expandView.setLayoutHeight(150);
					expandView.setOnCollapseFinishListener(new ExpandableLayout.OnCollapseFinishListener()
					{
						@Override
						public void onCollapseFinish()
						{
							selectedPosition = -1;
						}
					});
					expandView.collapse();
				}else
				{
					// Expanding row 5 while row 2 is open sets selectedPosition to 5, so the
					// rebind hides row 2's menu; the tip panel is also cleared for all rows.
					expandView.setLayoutHeight(150);
					expandView.expand();
					selectedPosition = position;
					selectedRotatePosition = -1;
				}
				notifyDataSetChanged();
			}
		});
		// Each menu entry gets pressed-colour feedback first; its click then forwards this row's
		// data to the listener if one is set.
		changeClickBgColor(holder.tv_addtolist);
		holder.tv_addtolist.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnMenuClickListener != null)
				{
					// Only this callback also receives album_name; the image_url argument is
					// always passed as an empty string by this adapter.
					mOnMenuClickListener.OnClickAddToList(id, name, album_name, "", reslen, order);// 传递此item实体参数进行操作
				}
			}
		});

		changeClickBgColor(holder.tv_storylist);
		holder.tv_storylist.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnMenuClickListener != null)
				{
					mOnMenuClickListener.OnClickStoryList(id, name, "", reslen, order);
				}
			}
		});

		changeClickBgColor(holder.tv_download);
		holder.tv_download.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnMenuClickListener != null)
				{
					mOnMenuClickListener.OnClickDownload(id, name, "", reslen, order);
				}

			}
		});

		changeClickBgColor(holder.tv_favorite);
		holder.tv_favorite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnMenuClickListener != null)
				{
					mOnMenuClickListener.OnClickFavorite(id, name, "", reslen, order);
				}
			}
		});

		changeClickBgColor(holder.tv_talk);
		holder.tv_talk.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnMenuClickListener != null)
				{
					mOnMenuClickListener.OnClickTalk(id, name, "", reslen, order);
				}
			}
		});

		// Menu visibility is decided last from selectedPosition, so a recycled row shows its menu
		// only when it is the selected one.
		if(selectedPosition == position)// 当前的点击更多信息菜单跟 选项卡的打开 etc
		{
			holder.moreLayout.setVisibility(View.VISIBLE);
		}else
		{
			holder.moreLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Redraws all rows so the old highlighted row loses its colours and the new one gains them.
	 */
	public void setHighLightPosition(int highLightPosition)
	{
		this.highLightPosition = highLightPosition;
		this.notifyDataSetChanged();
	}

	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener)
	{
		mOnMenuClickListener = onMenuClickListener;
	}

	/**
	 * The redraw triggers the tip rotation for the new position and hides the tip elsewhere.
	 */
	public void setSelectedRotatePosition(int selectedRotatePosition)
	{
		this.selectedRotatePosition = selectedRotatePosition;
		notifyDataSetChanged();
	}

	/**
	 * Callbacks for the row menu. length is the duration string from Tools.secToTime and sort is
	 * the episode number as text.
	 */
	public interface OnMenuClickListener
	{
		void OnClickAddToList(int id, String name, String album_name, String image_url, String length, String sort);

		void OnClickDownload(int id, String name, String image_url, String length, String sort);

		void OnClickFavorite(int id, String name, String image_url, String length, String sort);

		void OnClickMore(int position, AlbumItem itemData, View view);

		void OnClickStoryList(int id, String name, String image_url, String length, String sort);

		void OnClickTalk(int id, String name, String image_url, String length, String sort);
	}

	/**
	 * The given list is kept, not copied; getCount and getView read it on each call, so its
	 * changes appear after notifyDataSetChanged.
	 */
	public StoryNumberListAdapter(ArrayList<AlbumItem> list, Context context)
	{
		mList = list;
		mContext = context;
	}

	/**
	 * Child views of one row, cached in that row's tag so recycled rows skip repeated findViewById
	 * calls.
	 */
	private class ViewHolder
	{
		LinearLayout addlist;

		Button apply_btn;

		FrameLayout frame_view;

		ImageView img_diamond;

		ImageView img_playing_icon;

		ImageView loveStateImg;// 爱心状态

		ExpandableLayout moreLayout;

		LinearLayout more_layout;

		View rootview;

		View vip_tip_layout;

		ImageView singleNewImageView;

		TextView storynumber;

		TextView storytittle;

		TextView tv_addtolist;

		TextView tv_download;

		TextView tv_favorite;

		TextView tv_seqno;

		TextView tv_storylist;

		TextView tv_talk;
	}
}
