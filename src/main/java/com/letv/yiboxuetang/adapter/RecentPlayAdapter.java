/*
 * Feeds a sticky-header list of recent playback records. Each row is one LePlaybackRecordWrapper,
 * headed by its dateTag, and shows that group's entries as a single horizontally scrolling grid
 * row. Section indices and section letters are built one per row, so row i is section i and its
 * label is that row's dateTag. getView inflates a row once per position and keeps it in cvArray,
 * then on every call rebuilds the inner grid adapter and sizes the grid at LIEWIDTH per column. It
 * also attaches a scroll listener that drives the HorizontalIndicator. Tapping a grid cell reads
 * the wrapper from the grid's tag and opens a detail screen chosen by that entry's catalog string.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.activity.ShareStoryDetailInfoActivity;
import com.letv.yiboxuetang.activity.StoryDetailActivity;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LePlaybackRecordWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.HorizontalIndicator;
import com.letv.yiboxuetang.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RecentPlayAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	private final BaseActivity mContext;
	private final ArrayList<LePlaybackRecordWrapper> mList;
	private LayoutInflater mInflater;
	/**
	 * Number of grid columns that fit across the screen width.
	 */
	private final float NUM = 3.5f;
	private DisplayMetrics dm;
	/**
	 * Pixel width of one grid column: screen width divided by 3.5. For example, 1080 px / 3.5 ≈
	 * 308.57, so three and a half cells show on screen at once.
	 */
	private final float LIEWIDTH;
	private int[] mSectionIndices;
	private String[] mSectionLetters;
	private LePlaybackRecordWrapperAdapter adapter;
	/**
	 * Row views keyed by position. getView looks a row up here and ignores the framework's
	 * convertView, so each position's view and holder are inflated once and then reused.
	 */
	private SparseArray<View> cvArray = new SparseArray<View>();
	private LeMachine mLeMachine;
	private LeUser mLeUser;
	private final DisplayImageOptions options;
	private LinearLayout.LayoutParams params;

	public RecentPlayAdapter(BaseActivity ctx,
			ArrayList<LePlaybackRecordWrapper> mlist) {
		mContext = ctx;
		mList = mlist;
		mInflater = LayoutInflater.from(mContext);
		// Both section arrays are computed once from mList at construction.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		mInflater = LayoutInflater.from(mContext);
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LIEWIDTH = dm.widthPixels / NUM;
        // Prefers the app's baby machine and falls back to the machine of getUser_2(). mLeMachine
        // stays null when both are absent.
        mLeMachine = LeXiaoXiaoBanApp.getInstance().getBaby();
        if (mLeMachine == null) {
            mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
            if (mLeUser != null) {
                mLeMachine = mLeUser.machine;
            }
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_cover).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                mContext).writeDebugLogs()
                .build();
        // Initializes the process-wide Universal Image Loader singleton with a debug-logging
        // configuration.
        ImageLoader.getInstance().init(configuration);
	}

	/**
	 * Identity mapping from section to first position. For three rows it returns {0, 1, 2}.
	 */
	private int[] getSectionIndices() {
		int[] sectionIndices = new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			sectionIndices[i] = i;
		}
		return sectionIndices;
	}

	/**
	 * One label per row from its dateTag. Equal dateTags still give separate sections.
	 */
	private String[] getSectionLetters() {
		String[] letters = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			letters[i] = mList.get(i).dateTag;
		}
		return letters;
	}

	/**
	 * The grid carries its wrapper as a tag, which the item-click listener reads back via
	 * parent.getTag(). It is set only when the row for a position is first inflated.
	 */
	private void setListener(ViewHolder holder, LePlaybackRecordWrapper item) {
		holder.gridView.setTag(item);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Header id comes from the wrapper's hashCode. Adjacent rows with equal ids would be merged
	 * under one sticky header by the list library.
	 */
	@Override
	public long getHeaderId(int position) {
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
		LePlaybackRecordWrapper item = mList.get(position);
		holder.text.setText(item.dateTag);
		return convertView;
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
	public int getPositionForSection(int sectionIndex) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return mSectionIndices[sectionIndex];
	}

	/**
	 * Returns the last section whose start is not after the position. With indices {0, 1, 2},
	 * position 1 fails at i = 0 and i = 1 and hits 1 < 2 at i = 2, so it returns 1.
	 */
	@Override
	public int getSectionForPosition(int position) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LePlaybackRecordWrapper item = mList.get(position);
		convertView = cvArray.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.recent_playbacklist_item,
					null);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.titleText);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridview);
			holder.scrollview = (HorizontalScrollView) convertView
					.findViewById(R.id.scrollview);
			holder.mHIndicator = (HorizontalIndicator) convertView.findViewById(R.id.h_indicator);
			convertView.setTag(holder);
			cvArray.put(position, convertView);
			setListener(holder, item);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// 水平滑动时更新指示器
		final HorizontalIndicator hi = holder.mHIndicator;
		// The listener below captures this holder's indicator and scroll view, which stay fixed
		// because the row view is kept per position.
		final HorizontalScrollView hsv = holder.scrollview;
		ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				int scrollX = hsv.getScrollX();
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

				// maxScrollX is content width minus screen width plus 5. For content 1234 px on a
				// 1080 px screen it is 159.
				int overscroll = 5;
				int maxScrollX = hsv.getChildAt(0).getMeasuredWidth()
						- dm.widthPixels + overscroll;
				// 如果水平ScrollView 上的子item小于屏幕宽度就隐藏指示器
				if (hsv.getChildAt(0).getMeasuredWidth() < dm.widthPixels) {
					hi.setVisibility(View.GONE);
				} else {
					hi.setVisibility(View.VISIBLE);
					hi.onScrollChanged(scrollX, maxScrollX);
				}
			}
		};
		// The listener is built on every call but registered only once per holder. The stored
		// reference marks that registration was done.
		if (holder.scrollChangedListener == null) {
			holder.scrollChangedListener = scrollChangedListener;
			holder.scrollview.getViewTreeObserver().addOnScrollChangedListener(
					scrollChangedListener);
		}
		
		
		// A fresh inner adapter is built on each getView. The field keeps only the last one.
		adapter = new LePlaybackRecordWrapperAdapter(mContext, item.list,
				item.dateTag);
		holder.titleText.setText(item.dateTag);
		holder.gridView.setAdapter(adapter);
		// Grid width is the item count times LIEWIDTH. Five items give (int)(5 × 308.57) = 1542
		// px, wider than the screen, so the HorizontalScrollView can scroll.
		params = new LinearLayout.LayoutParams(
				(int) (adapter.getCount() * LIEWIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.gridView.setLayoutParams(params);
		holder.gridView.setColumnWidth((int) LIEWIDTH);
		// NO_STRETCH keeps every column at LIEWIDTH. Setting numColumns to the list size lays all
		// entries out in one row.
		holder.gridView.setStretchMode(GridView.NO_STRETCH);
		holder.gridView.setNumColumns(item.list.size());
		holder.gridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Shadows the outer item with the wrapper stored on the grid's tag.
						LePlaybackRecordWrapper item = (LePlaybackRecordWrapper) parent
								.getTag();
						// When Tools.isNotEmpty rejects the catalog, the tap does nothing.
						if (Tools.isNotEmpty(item.list.get(position).catalog)) {
							// Catalogs containing "cartoon" or "radio" open StoryDetailActivity
							// with the album id and episode sort. All others open
							// ShareStoryDetailInfoActivity carrying the whole entry.
							if (item.list.get(position).catalog
									.contains("cartoon")
									|| item.list
											.get(position).catalog
											.contains("radio")) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										StoryDetailActivity.class);
								intent.putExtra("id",
										item.list.get(position).album_id);
								intent.putExtra("sort",item.list.get(position).episode_sort);
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(mContext,
										ShareStoryDetailInfoActivity.class);
								intent.putExtra("recentplayitem", item.list.get(position));
								mContext.startActivity(intent);
							}
						}
					}
				});
		return convertView;
	}

	/**
	 * Only text is written in getHeaderView; root_view is looked up but not used there.
	 */
	class HeaderViewHolder {
		TextView text;
		View root_view;
	}

	private static class ViewHolder {
		public TextView titleText;
		public ImageButton pushbtn;
		public NoScrollGridView gridView;
		private TextView view_more;
		public HorizontalScrollView scrollview;
		public HorizontalIndicator mHIndicator;
		/**
		 * Non-null once this holder's scroll listener has been registered with the view tree.
		 */
		public ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
	}
}
