/*
 * Adapts a list of photo albums into list rows, each showing the album title, a shooting date
 * split into a day and a year.month label, and a grid of photo thumbnails laid out by how many
 * photos the album has. Each row view is built once per position, kept in a SparseArray, and
 * rebound on every getView call. The ImageLoader singleton is initialised in the constructor, so
 * the asynchronous displayImage calls in getView find it ready. Clicks on the edit and share icons
 * go to a ButtonClickListener set by the host. A click on the grid opens WallPicActivity with that
 * album's photos.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.activity.WallPicActivity;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.model.PhotoInfoAlbum;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BabyPhotoCloudAdapter extends BaseAdapter {
	private ArrayList<PhotoInfoAlbum> mList;
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private MyTaskAdapter.OnCheckListener mOnCheckListener;
	private boolean isEditMode;
	private boolean isEditor = false;
	private ButtonClickListener mButtonClickListener;
	public DisplayImageOptions options;
	DisplayMetrics dm;
	int screenW;
	int screenH;
	/**
	 * Holds one inflated row per adapter position, used instead of the recycled convertView.
	 * Entries are never removed, so after setData or updateData a position gets its old view back
	 * and relies on getView clearing and rebinding it.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();
	// 颜色矩阵：把图片整体调暗
	public final float[] BT_SELECTED = new float[] {

    1, 0, 0, 0, -50,

    0, 1, 0, 0, -50,

    0, 0, 1, 0, -50,

    0, 0, 0, 1, 0 };

	private boolean isSelectAll = false;

	/**
	 * Reads the screen size from the activity's default display once. getView later derives
	 * thumbnail sizes from dm.widthPixels.
	 */
	public BabyPhotoCloudAdapter(BaseActivity context,
			ArrayList<PhotoInfoAlbum> mList) {

		this.mContext = context;
		this.mList = mList;
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;

		mInflater = LayoutInflater.from(mContext);

		// Failed loads show default_banner; RGB_565 uses two bytes per pixel instead of four,
		// which halves the memory of cached bitmaps.
		options = new DisplayImageOptions.Builder()
								.showImageOnFail(R.drawable.default_banner)//
								.cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565)//
				.build();
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).writeDebugLogs()
				.build();
		// Initialises the process-wide ImageLoader singleton with this configuration, once for
		// each adapter constructed.
		ImageLoader.getInstance().init(config);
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
		// The id is just the position, so it does not stay with an album when the list changes.
		return position;
	}

	public MyTaskAdapter.OnCheckListener getOnCheckListener() {
		return mOnCheckListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PhotoInfoAlbum item = mList.get(position);
		final int pos = position;
		// A cached view for this position is reused as is. Otherwise a new row is inflated, its
		// holder is stored as the tag, and the view is cached under this position.
		View view = saArray.get(position);
		ViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(R.layout.photoclouditem, null);

			holder = new ViewHolder();
			holder.cloudphotogrid = (LinearLayout) view
					.findViewById(R.id.cloudphotogrid);
			holder.layout_task = view.findViewById(R.id.layout_task);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_day = (TextView) view.findViewById(R.id.tv_day);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.img_edit = (ImageView) view.findViewById(R.id.img_edit);
			holder.img_share = (ImageView) view.findViewById(R.id.img_share);
			view.setTag(holder);
			saArray.put(pos, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Both click listeners are reassigned on every bind so that they capture this call's item
		// and position rather than those of an earlier bind.
		holder.img_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null)
					mButtonClickListener.onEditClicked(item.id, pos);
			}
		});

		holder.img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null)
					mButtonClickListener.onShareClicked(item.id);
			}
		});

		// With an empty title the text view is cleared and hidden.
		if (Tools.isNotEmpty(item.title)) {
			holder.tv_content.setText(item.title);
			holder.tv_content.setVisibility(View.VISIBLE);
		} else {
			holder.tv_content.setText("");
			holder.tv_content.setVisibility(View.GONE);
		}

		final ArrayList<ImageItem> photoInfos = item.photo_infos;
		// The cached row may still hold the previous bind's grid, click handler and date, so these
		// are reset before anything is drawn.
		holder.cloudphotogrid.removeAllViews();
		holder.cloudphotogrid.setOnClickListener(null);
		holder.tv_day.setText("");
		holder.tv_date.setText("");
		if (Tools.isNotEmpty(photoInfos)) {
			// An empty list leaves the grid, click handler and date cleared on this row.
			if (!photoInfos.isEmpty()) {
				View mView;
				// screenW is reloaded from the metrics each time because the next line subtracts
				// the margin from it. Without the reload, every bind would shrink it again. For
				// example, with widthPixels 1080 and getPixelByDip returning 24, screenW becomes
				// 1032, so half tiles are 516 and third tiles are 344.
				screenW = dm.widthPixels;
				// 减去两侧的图片间隔
				screenW = screenW - Tools.getPixelByDip(mContext, 8) * 2;
				switch (photoInfos.size()) {// 根据个数选取不同的组合
				case 1:
					mView = mInflater
							.inflate(R.layout.element_item_one, parent, false);
					ImageView img_photo = (ImageView) mView
							.findViewById(R.id.img_photo);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(0).url, img_photo, options);

					ViewGroup.LayoutParams params1 = img_photo
							.getLayoutParams();
					// A single photo is drawn as a square as wide as the usable width.
					params1.height = (screenW) * 1;
					params1.width = params1.height;
					img_photo.setLayoutParams(params1);
					break;
				case 2:
					mView = mInflater
							.inflate(R.layout.element_item_two, parent, false);
					ImageView img_photo6 = (ImageView) mView
							.findViewById(R.id.img_photo);
					ImageView img_photo7 = (ImageView) mView
							.findViewById(R.id.img_photo2);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(0).url, img_photo6, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(1).url, img_photo7, options);

					ViewGroup.LayoutParams params6 = img_photo6
							.getLayoutParams();
					// Two photos share the row as two squares of half the width each.
					params6.height = (screenW / 2);
					params6.width = params6.height;
					img_photo6.setLayoutParams(params6);

					ViewGroup.LayoutParams params8 = img_photo7
							.getLayoutParams();
					params8.height = (screenW / 2);
					params8.width = params8.height;
					img_photo7.setLayoutParams(params8);
					break;
				case 3:
					mView = mInflater.inflate(R.layout.element_item_three,
							parent, false);
					ImageView img_photo1 = (ImageView) mView
							.findViewById(R.id.img_photo);
					ImageView img_photo2 = (ImageView) mView
							.findViewById(R.id.img_photo2);
					ImageView img_photo3 = (ImageView) mView
							.findViewById(R.id.img_photo3);

					ImageLoader.getInstance().displayImage(
							photoInfos.get(0).url, img_photo1, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(1).url, img_photo2, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(2).url, img_photo3, options);
					ViewGroup.LayoutParams params3 = img_photo1
							.getLayoutParams();
					// With three photos, the first is a full-width square and the other two are
					// half-width squares.
					params3.height = screenW;
					params3.width = params3.height;
					img_photo1.setLayoutParams(params3);

					ViewGroup.LayoutParams params4 = img_photo2
							.getLayoutParams();
					params4.height = (screenW / 2);
					params4.width = params4.height;
					img_photo2.setLayoutParams(params4);

					ViewGroup.LayoutParams params5 = img_photo3
							.getLayoutParams();
					params5.height = (screenW / 2);
					params5.width = params5.height;
					img_photo3.setLayoutParams(params5);
					break;
				case 4:
					mView = mInflater.inflate(R.layout.element_item_four,
							parent, false);
					ImageView img_photo0 = (ImageView) mView
							.findViewById(R.id.img_photo);
					ImageView img_photo11 = (ImageView) mView
							.findViewById(R.id.img_photo2);
					ImageView img_photo2_1 = (ImageView) mView
							.findViewById(R.id.img_photo3);
					ImageView img_photo3_1 = (ImageView) mView
							.findViewById(R.id.img_photo4);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(0).url, img_photo0, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(1).url, img_photo11, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(2).url, img_photo2_1, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(3).url, img_photo3_1, options);

					ViewGroup.LayoutParams params9 = img_photo0
							.getLayoutParams();
					// Four photos are all half-width squares.
					params9.height = (screenW / 2);
					params9.width = params9.height;
					img_photo0.setLayoutParams(params9);

					ViewGroup.LayoutParams params10 = img_photo11
							.getLayoutParams();
					params10.height = (screenW / 2);
					params10.width = params10.height;
					img_photo11.setLayoutParams(params10);

					ViewGroup.LayoutParams params11 = img_photo2_1
							.getLayoutParams();
					params11.height = (screenW / 2);
					params11.width = params11.height;
					img_photo2_1.setLayoutParams(params11);

					ViewGroup.LayoutParams params12 = img_photo3_1
							.getLayoutParams();
					params12.height = (screenW / 2);
					params12.width = params12.height;
					img_photo3_1.setLayoutParams(params12);
					break;
				case 5:
					mView = mInflater.inflate(R.layout.element_item_five,
							parent, false);
					ImageView img_photo33 = (ImageView) mView
							.findViewById(R.id.img_photo);
					ImageView img_photo333 = (ImageView) mView
							.findViewById(R.id.img_photo2);
					ImageView img_photo34 = (ImageView) mView
							.findViewById(R.id.img_photo3);
					ImageView img_photo43 = (ImageView) mView
							.findViewById(R.id.img_photo4);
					ImageView img_photo5 = (ImageView) mView
							.findViewById(R.id.img_photo5);

					ImageLoader.getInstance().displayImage(
							photoInfos.get(0).url, img_photo33, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(1).url, img_photo333, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(2).url, img_photo34, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(3).url, img_photo43, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(4).url, img_photo5, options);

					ViewGroup.LayoutParams params33 = img_photo33
							.getLayoutParams();
					// With five photos, the first two are half-width squares and the last three
					// are third-width squares.
					params33.height = (screenW / 2);
					params33.width = params33.height;
					img_photo33.setLayoutParams(params33);

					ViewGroup.LayoutParams params333 = img_photo333
							.getLayoutParams();
					params333.height = (screenW / 2);
					params333.width = params333.height;
					img_photo333.setLayoutParams(params333);

					ViewGroup.LayoutParams params34 = img_photo34
							.getLayoutParams();
					params34.height = (screenW / 3);
					params34.width = params34.height;
					img_photo34.setLayoutParams(params34);

					ViewGroup.LayoutParams params43 = img_photo43
							.getLayoutParams();
					params43.height = (screenW / 3);
					params43.width = params43.height;
					img_photo43.setLayoutParams(params43);

					ViewGroup.LayoutParams params55 = img_photo5
							.getLayoutParams();
					params55.height = (screenW / 3);
					params55.width = params55.height;
					img_photo5.setLayoutParams(params55);
					break;
				// For six or more photos the five-photo layout is reused, so only the first five
				// URLs are loaded and the rest are represented by the count label.
				default:
					mView = mInflater.inflate(R.layout.element_item_five,
							parent, false);
					ImageView img_photo66 = (ImageView) mView
							.findViewById(R.id.img_photo);
					ImageView img_photo677 = (ImageView) mView
							.findViewById(R.id.img_photo2);
					ImageView img_photo35 = (ImageView) mView
							.findViewById(R.id.img_photo3);
					ImageView img_photo53 = (ImageView) mView
							.findViewById(R.id.img_photo4);
					ImageView img_photo6_1 = (ImageView) mView
							.findViewById(R.id.img_photo5);

					ImageLoader.getInstance().displayImage(
							photoInfos.get(0).url, img_photo66, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(1).url, img_photo677, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(2).url, img_photo35, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(3).url, img_photo53, options);
					ImageLoader.getInstance().displayImage(
							photoInfos.get(4).url, img_photo6_1, options);

					ViewGroup.LayoutParams params66 = img_photo66
							.getLayoutParams();
					params66.height = (screenW / 2);
					params66.width = params66.height;
					img_photo66.setLayoutParams(params66);

					ViewGroup.LayoutParams params677 = img_photo677
							.getLayoutParams();
					params677.height = (screenW / 2);
					params677.width = params677.height;
					img_photo677.setLayoutParams(params677);

					ViewGroup.LayoutParams params35 = img_photo35
							.getLayoutParams();
					params35.height = (screenW / 3);
					params35.width = params35.height;
					img_photo35.setLayoutParams(params35);

					ViewGroup.LayoutParams params53 = img_photo53
							.getLayoutParams();
					params53.height = (screenW / 3);
					params53.width = params53.height;
					img_photo53.setLayoutParams(params53);

					ViewGroup.LayoutParams params6_1 = img_photo6_1
							.getLayoutParams();
					params6_1.height = (screenW / 3);
					params6_1.width = params6_1.height;
					img_photo6_1.setLayoutParams(params6_1);

					// 超过五张时在最后一张上显示总数并调暗
					TextView tv_count = (TextView) mView
							.findViewById(R.id.tv_count);
					// The label uses the full list size, so an album of 8 photos shows the text
					// with 8 on the fifth tile.
					tv_count.setText("共" + photoInfos.size() + "张照片");
					tv_count.setVisibility(View.VISIBLE);
					img_photo6_1.setColorFilter(new ColorMatrixColorFilter(
							BT_SELECTED));
					break;
				}
				holder.cloudphotogrid.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, WallPicActivity.class);
						intent.putExtra("imagelist", photoInfos);
						mContext.startActivityForResult(intent, 101);
					}
				});
				holder.cloudphotogrid.removeAllViews();// (这个remove写在添加的前面)
				holder.cloudphotogrid.addView(mView);
				{
					// This requires shoot to contain a space, with at least three '-'-separated
					// parts before it. The third part goes to tv_day and the first two, joined by
					// '.', go to tv_date.
					String date = item.shoot.substring(0, item.shoot.indexOf(" "));
					String[] days = date.split("-");
					String time = days[0] + "." + days[1];
					holder.tv_day.setText(days[2]);
					holder.tv_date.setText(time);
				}
			}
		}
		return view;
	}

	public boolean isEditor() {
		return isEditor;
	}

	/**
	 * Caches the row's child views as the row's tag, so a reused row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		View layout_task;
		TextView tv_content;
		TextView tv_date;
		TextView tv_day;
		ImageView img_edit;
		ImageView img_share;
		LinearLayout cloudphotogrid;
	}

	/**
	 * 设置图片点击监听
	 */
	public interface ButtonClickListener {
		/**
		 * 编辑时的点击监听
		 * 
		 * @param id
		 * @param position
		 */
		public void onEditClicked(int id, int position);

		/**
		 * 分享
		 * 
		 * @param id
		 */
		public void onShareClicked(int id);

	}

	/**
	 * This may be set after rows are bound, because each click handler reads mButtonClickListener
	 * only when the click happens.
	 */
	public void setButtonClickListener(ButtonClickListener listener) {
		mButtonClickListener = listener;
	}

	/**
	 * Only the list reference is replaced, and no redraw is requested. The caller must call
	 * notifyDataSetChanged for the rows to change.
	 */
	public void setData(ArrayList<PhotoInfoAlbum> list) {
		mList = list;
	}

	/**
	 * This stores the flag and asks the list to redraw every visible row.
	 */
	public void setEditMode(boolean isEdit) {
		isEditMode = isEdit;
		notifyDataSetChanged();
	}

	public void setEditor(boolean isEditor) {
		this.isEditor = isEditor;
	}

	public void setOnCheckListener(MyTaskAdapter.OnCheckListener listener) {
		mOnCheckListener = listener;
	}

	/**
	 * Selecting all, or clearing the selection, also switches isEditor on.
	 */
	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
		isEditor = true;
	}

	/**
	 * 局部更新
	 * 
	 * @param position
	 * @param listView
	 * @param title
	 */
	public void updataView(int position, ListView listView, String title) {
		// 得到第一个可显示控件的位置，
		int visiblePosition = listView.getFirstVisiblePosition();
		// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
		if (position >= visiblePosition
				&& position <= listView.getLastVisiblePosition()) {
			// 得到要更新的item的view
			View view = listView.getChildAt(position - visiblePosition);
			// The index passed to getChildAt comes from subtracting the first visible position.
			// For example, with the first visible position 3 and position 5, child 2 is the row.
			// The holder's text is changed in place without a rebind.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				holder.tv_content.setText(title);
			}
			// The model title is updated in both branches so that a later getView for this
			// position shows the new title.
			mList.get(position).title = title;
		} else {
			mList.get(position).title = title;
		}
	}

	/**
	 * Same effect as setData: the reference is swapped without notifying the list.
	 */
	public void updateData(ArrayList<PhotoInfoAlbum> mList2) {
		this.mList = mList2;
	}
}
