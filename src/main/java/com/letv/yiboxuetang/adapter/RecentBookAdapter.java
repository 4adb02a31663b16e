/*
 * Shows a sticky-header list with one entry per MuLuItem unit: a header with the unit name, then a
 * row with the unit title and a nested NoScrollListView of that unit's classes. Each unit is its
 * own section, so section index and position are the same. Row views are created once per position
 * and cached in cvArray instead of using convertView. Each getView builds a new
 * LeBookRecordWrapperAdapter for the nested list. Tapping a class opens BookDetailActivity with
 * it, and setHighLightPosition tints one row.
 */
package com.letv.yiboxuetang.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.activity.BookDetailActivity;
import com.letv.yiboxuetang.model.MuLuItem;
import com.letv.yiboxuetang.view.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 最新课程列表数据适配器
 * 
 */
public class RecentBookAdapter extends BaseAdapter implements StickyListHeadersAdapter,
		SectionIndexer {
	/**
	 * Activity used for inflating, reading display metrics, and starting BookDetailActivity.
	 */
	private final BaseActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Start position of each section; since every unit is a section, this is 0, 1, …, n-1.
	 */
	private int[] mSectionIndices;
	/**
	 * Unit names, one per item, returned by getSections.
	 */
	private String[] mSectionLetters;
	private LinearLayout.LayoutParams params;
	private DisplayMetrics dm;
	private Dialog notificationTipDlg;
	private View mSelView;
	/**
	 * Screen width divided by NUM (3.5); for example, a 1080 px wide screen gives about 308.6 px.
	 */
	private final float LIEWIDTH;
	private final float NUM = 3.5f;
	/**
	 * Position whose row is tinted; -1 means no row is tinted.
	 */
	private int highLightPosition = -1;
	private LeBookRecordWrapperAdapter adapter;
	private static class ViewHolder {
		public TextView titleText;
		private TextView view_more;
		public ImageButton pushbtn;
		public NoScrollListView listView;
		public View linearLayout1;
	}

	class HeaderViewHolder {
		TextView text;
		View root_view;
	}

	/**
	 * Row views keyed by position; setData does not clear it, so a position keeps its earlier view
	 * object and only its content is bound again.
	 */
	private SparseArray<View> cvArray = new SparseArray<View>();
	private final DisplayImageOptions options;// 每个图片的相同配置
	private ArrayList<MuLuItem> mList;

	public RecentBookAdapter(BaseActivity context, ArrayList<MuLuItem> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		// Computed after mList is assigned because both methods read it.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		mInflater = LayoutInflater.from(mContext);
		
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LIEWIDTH = dm.widthPixels / NUM;
		
		// Images that fail to load show default_cover, are cached in memory, and decode as RGB_565
		// at two bytes per pixel.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover)
				.cacheInMemory(true) 
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).writeDebugLogs()
				.build();
		// Sets up the shared ImageLoader singleton, with debug logs, each time this adapter is
		// constructed.
		ImageLoader.getInstance().init(config);
	}

	private int[] getSectionIndices() {
		
		// Every item starts its own section, so three items give {0, 1, 2}.
		int[] sectionIndices = new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			sectionIndices[i] = i;
		}
		return sectionIndices;
	}

	private String[] getSectionLetters() {
		String[] letters = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			letters[i] = mList.get(i).unit;
		}
		return letters;
	}

	private void setListener(final ViewHolder holder, MuLuItem groupItem) {
		

		// The tag is read by the item click listener to find which unit's classes were tapped.
		holder.listView.setTag(groupItem);
	}

	@Override
	public int getCount() {
		
		return mList.size();
	}

	@Override
	public long getHeaderId(int position) {
		
		// The header id comes from the item's hashCode, so each unit normally gets its own header;
		// adjacent items with equal hash codes would share one.
		return mList.get(position).hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			holder.root_view = convertView.findViewById(R.id.root_view);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.root_view.setVisibility(View.VISIBLE);

		MuLuItem item = mList.get(position);
		holder.text.setText(item.unit);
		return convertView;
	}

	public int getHighLightPosition() {
		return highLightPosition;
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
	public int getPositionForSection(int section) {
		// An empty list maps every section to position 0.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Out-of-range sections are clamped: with three items, section 7 becomes 2 and -1 becomes
		// 0.
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section start that lies after the position and returns the section
		// before it; with {0, 1, 2} and position 1, that start is at index 2, so the result is 1.
		// Positions past the last start fall through to the final section.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	public View getSelectView() {
		return mSelView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MuLuItem view_groupItem = mList.get(position);
		ViewHolder viewHolder = null;
		// 每个位置的视图只创建一次并缓存
		View v = cvArray.get(position);
		// convertView is never used; the view cached for this position is reused, or created and
		// cached on first use.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.recent_booklist_item, null);
			viewHolder.titleText = (TextView) v.findViewById(R.id.titleText);
			viewHolder.listView = (NoScrollListView) v.findViewById(R.id.listview);
			viewHolder.linearLayout1 = v.findViewById(R.id.linearLayout1);
			v.setTag(viewHolder);
			cvArray.put(position, v);
			setListener(viewHolder, view_groupItem);
		} else {
			viewHolder = (ViewHolder) v.getTag();
			setListener(viewHolder, view_groupItem);
		}
		// Only the highlighted position is tinted and every other row is set transparent, so a
		// tint left on a cached view is cleared.
		if (highLightPosition >= 0) {
			if (highLightPosition == position) {
				viewHolder.linearLayout1.setBackgroundColor(0x88FCF5DA);
			} else {
				viewHolder.linearLayout1.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			viewHolder.linearLayout1.setBackgroundColor(Color.TRANSPARENT);
		}
		// A new nested adapter is built on every call from this unit's classes and name.
		adapter = new LeBookRecordWrapperAdapter(mContext, (ArrayList) view_groupItem.classes, view_groupItem.unit);
		viewHolder.titleText.setText(view_groupItem.unit);
		viewHolder.listView.setAdapter(adapter);
		params = new LinearLayout.LayoutParams((int) (adapter.getCount() * LIEWIDTH),LinearLayout.LayoutParams.WRAP_CONTENT);
		viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int itemPosition, long id) {
				// The unit comes from the nested list's tag set in setListener, and itemPosition
				// indexes its classes.
				MuLuItem item = (MuLuItem) parent.getTag();
				if (item == null){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, BookDetailActivity.class);
				intent.putExtra("ClassItem", item.classes.get(itemPosition));
				mContext.startActivity(intent);
			}
		});

		return v;
	}

	
	public void setData(ArrayList<MuLuItem> list) {
		mList=list;
		// Sections are recomputed to match the new list, but nothing is notified, so views refresh
		// only on a later notifyDataSetChanged.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	public void setHighLightPosition(int position) {
		// Redraws the list so that both the old and the new highlighted rows change tint.
		highLightPosition = position;
		notifyDataSetChanged();
	}

	public void showPopMenu(View view) {
		// Inflates main_menu anchored at the given view; the click handler returns true for every
		// item.
		PopupMenu popupMenu = new PopupMenu(mContext, view);
		popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				item.getItemId();
				return true;
			}
		});

		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {

			}
		});
		popupMenu.show();
	}
}
