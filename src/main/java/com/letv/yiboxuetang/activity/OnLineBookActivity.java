/*
 * Shows a list of books fetched from the server, lets the user narrow it by subject and grade in a
 * drop-down popup, and opens a book's contents screen on tap. selectArr is the shared filter
 * state: the popup's thirteen toggles write to it, and initData reads it to build the s_id and
 * g_id request parameters. onCreate loads with every toggle off, so no filter is sent; each press
 * of the popup's submit button reloads with the current selection. Tapping a book also records it
 * in a JSON list kept in preferences and broadcasts when that list grows.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.OnlineBookListAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.BookItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

public class OnLineBookActivity extends BaseActivity {

	@InjectView(id = R.id.content_views)
	private ListView content_views;
	@InjectView(id = R.id.gray_layout)
	private View gray_layout;

	/**
	 * Replaced by each successful response and indexed by click position in the item handler, so
	 * it must match what the adapter shows.
	 */
	private ArrayList<BookItem> mBookList = new ArrayList<BookItem>();
	private OnlineBookListAdapter adapter;
	/**
	 * Non-null only while the filter popup is open; every close path resets it to null, and the
	 * title-bar button relies on that to choose between opening and closing.
	 */
	private PopupWindow popupwindow;
	/**
	 * One flag per filter view, in tvList order: indices 0 to 2 form the subject group and 3 to 12
	 * the grade group, each allowing at most one true entry.
	 */
	private boolean[] selectArr = new boolean[] { false, false, false, false,
			false, false, false, false, false, false, false, false, false };
	private int currentPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_book);
		setTitle("在线课本");
		mTvUpright.setVisibility(View.VISIBLE);
		mTvUpright.setText("筛选");
		mTvUpright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null) {
					popupwindow.dismiss();
					gray_layout.setVisibility(View.GONE);
					popupwindow = null;
				} else {
					// A fresh popup is built on each opening, so its highlights come from
					// selectArr, which keeps changes from an earlier opening even when submit was
					// not pressed.
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0,
							Tools.getPixelByDip(OnLineBookActivity.this, 6));
					// The gray overlay dims the list while the popup is shown.
					gray_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		initData();

		content_views.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Passing BookItem as an extra needs it to be Serializable or Parcelable.
				intent.putExtra("bookitem", mBookList.get(position));
				BookItem bookItem = mBookList.get(position);
				// Clicked books are stored as a JSON array of BookItem under clickBookInfo; an
				// empty or missing value starts a new one-item list instead.
				String clickBookInfo = LePreference.getInstance().getString(
						"clickBookInfo");
				if (Tools.isNotEmpty(clickBookInfo)) {
					ArrayList<BookItem> clickBookList = (ArrayList<BookItem>) JsonSerializer
							.getInstance().deserialize(clickBookInfo,
									ArrayList.class, BookItem.class);
					boolean containsBook = false;
					// Matching is by name, ignoring case, with null entries skipped, so a book
					// already present is not appended again.
					for (BookItem item : clickBookList) {
						if (item != null
								&& item.name.equalsIgnoreCase(bookItem.name)) {
							containsBook = true;
							break;
						}
					}
					if (!containsBook) {
						clickBookList.add(bookItem);
						// The modifybookinfo broadcast is sent only when a book was added to the
						// stored list.
						Intent intentReceiver = new Intent();
						intentReceiver.setAction("modifybookinfo");
						sendBroadcast(intentReceiver);
					}
					// Saved even when nothing was added, rewriting the same list.
					LePreference.getInstance().save(
							"clickBookInfo",
							JsonSerializer.getInstance().serialize(
									clickBookList));
				} else {
					ArrayList<BookItem> items = new ArrayList<BookItem>();
					items.add(bookItem);
					Intent intentReceiver = new Intent();
					intentReceiver.setAction("modifybookinfo");
					sendBroadcast(intentReceiver);
					LePreference.getInstance().save(
							"clickBookInfo",
							JsonSerializer.getInstance().serialize(items));
				}
				intent.setClass(OnLineBookActivity.this, MuLuActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// subject id is 1-based; 0 means no subject selected
		int s_id = 0;
		for (int i = 0; i < 3; i++) {
			if (selectArr[i]) {
				// For example a selected tv_yuwen at index 1 gives s_id 2.
				s_id = i + 1;
				break;
			}
		}
		// Grade ids map as index minus 2: index 3 (tv_qimeng) gives g_id 1, tv_grand1 at index 4
		// gives 2, and tv_grand9 at index 12 gives 10.
		int g_id = 0;
		for (int i = 3; i < 13; i++) {
			if (selectArr[i]) {
				g_id = i - 2;
				break;
			}
		}
		// Final copies let the anonymous task read the ids.
		final int subjectId = s_id;
		final int gradeId = g_id;
		CustomAsyncTask asyTask = new CustomAsyncTask(this,
				new IAsyncTask() {

					@Override
					public ResponseResult doInbackground(Activity activity) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("key", "YOUR_API_KEY");
						// Ids of zero are omitted, so with nothing selected the request carries
						// only the key.
						if (subjectId > 0) {
							params.put("s_id", subjectId);
						}
						if (gradeId > 0) {
							params.put("g_id", gradeId);
						}
						ResponseResult result = HttpUtils
												.startRequest(
												HttpUtils.HOST_API
														+ "/api/2.0/catalog/xueban/book",
												params, "GET");
						return result;
					}

					@Override
					public void onRecieveData(Activity activity,
							ResponseResult result) {
						// An empty body or a failed result leaves the current list and adapter
						// unchanged.
						if (!Tools.isNotEmpty(result.data)
								|| !result.isSuccess()) {
							return;
						}
						// If parsing throws, mBookList keeps its previous value and the steps
						// below run with it.
						try {
							mBookList = (ArrayList<BookItem>) JsonSerializer
									.getInstance().deserialize(result.data,
											ArrayList.class, BookItem.class);
						} catch (Exception e) {

						}
						// A null or empty result is ignored, so a filter with no matches keeps the
						// books already shown.
						if (mBookList == null || mBookList.isEmpty()) {
							return;
						}
						// The adapter is created with the first data and reused afterwards, taking
						// each new list through updateData.
						if (adapter == null) {
							adapter = new OnlineBookListAdapter(
									OnLineBookActivity.this, mBookList);
							content_views.setAdapter(adapter);
						} else {
							adapter.updateData(mBookList);
						}
						adapter.notifyDataSetChanged();
					}
				});
		asyTask.execute();
	}

	/**
	 * Builds the filter popup without showing it; the caller shows it. Each call inflates a new
	 * view and attaches fresh listeners that read and write selectArr.
	 */
	public void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView,
				Tools.getScreenWidth(OnLineBookActivity.this),
				LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setTouchable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		// A non-null background lets the popup respond to outside touches on older platform
		// versions.
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Handles closings not made by this code, such as outside touches, keeping the null state
		// and overlay in step.
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupwindow = null;
				gray_layout.setVisibility(View.GONE);
			}
		});
		// Touches reaching the popup's root view, which no child consumed, close it; returning
		// false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					gray_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		TextView tv_english = (TextView) customView
				.findViewById(R.id.tv_english);
		TextView tv_yuwen = (TextView) customView.findViewById(R.id.tv_yuwen);
		TextView tv_math = (TextView) customView.findViewById(R.id.tv_math);
		TextView tv_qimeng = (TextView) customView.findViewById(R.id.tv_qimeng);
		TextView tv_grand1 = (TextView) customView.findViewById(R.id.tv_grand1);
		TextView tv_grand2 = (TextView) customView.findViewById(R.id.tv_grand2);
		TextView tv_grand3 = (TextView) customView.findViewById(R.id.tv_grand3);
		TextView tv_grand4 = (TextView) customView.findViewById(R.id.tv_grand4);
		TextView tv_grand5 = (TextView) customView.findViewById(R.id.tv_grand5);
		TextView tv_grand6 = (TextView) customView.findViewById(R.id.tv_grand6);
		TextView tv_grand7 = (TextView) customView.findViewById(R.id.tv_grand7);
		TextView tv_grand8 = (TextView) customView.findViewById(R.id.tv_grand8);
		TextView tv_grand9 = (TextView) customView.findViewById(R.id.tv_grand9);
		Button btn_submit = (Button) customView.findViewById(R.id.btn_submit);
		// Submitting closes the popup and reloads with the current selectArr; closing any other
		// way applies nothing.
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					gray_layout.setVisibility(View.GONE);
				}
				initData();
			}
		});
		// Insertion order fixes each view's selectArr index and must stay aligned with the index
		// ranges read in initData.
		final ArrayList<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv_english);
		tvList.add(tv_yuwen);
		tvList.add(tv_math);
		tvList.add(tv_qimeng);
		tvList.add(tv_grand1);
		tvList.add(tv_grand2);
		tvList.add(tv_grand3);
		tvList.add(tv_grand4);
		tvList.add(tv_grand5);
		tvList.add(tv_grand6);
		tvList.add(tv_grand7);
		tvList.add(tv_grand8);
		tvList.add(tv_grand9);
		for (int i = 0; i < 3; i++) {
			if (selectArr[i]) {
				tvList.get(i).setBackgroundResource(
						R.drawable.round_corner_with_blue_stroke);
			} else {
				tvList.get(i).setBackgroundResource(
						R.drawable.round_corner_with_gray_strokeonly);
			}
			final int jj = i;
			tvList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping toggles, so a chosen subject can be cleared; switching one on clears
					// the rest of indices 0 to 2.
					selectArr[jj] = !selectArr[jj];
					if (selectArr[jj]) {
						for (int i = 0; i < 3; i++) {
							if (i != jj) {
								selectArr[i] = false;
							}
						}
					}
					// All thirteen backgrounds are redrawn, since other entries may have just been
					// cleared.
					for (int i = 0; i < tvList.size(); i++) {
						if (selectArr[i]) {
							tvList.get(i).setBackgroundResource(
									R.drawable.round_corner_with_blue_stroke);
						} else {
							tvList.get(i)
									.setBackgroundResource(
											R.drawable.round_corner_with_gray_strokeonly);
						}
					}
				}
			});
		}
		// Same pattern for indices 3 to 12, whose single-choice rule is independent of the subject
		// group.
		for (int i = 3; i < tvList.size(); i++) {
			if (selectArr[i]) {
				tvList.get(i).setBackgroundResource(
						R.drawable.round_corner_with_blue_stroke);
			} else {
				tvList.get(i).setBackgroundResource(
						R.drawable.round_corner_with_gray_strokeonly);
			}
			final int jj = i;
			tvList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectArr[jj] = !selectArr[jj];
					if (selectArr[jj]) {
						for (int i = 3; i < tvList.size(); i++) {
							if (i != jj) {
								selectArr[i] = false;
							}
						}
					}
					for (int i = 0; i < tvList.size(); i++) {
						if (selectArr[i]) {
							tvList.get(i).setBackgroundResource(
									R.drawable.round_corner_with_blue_stroke);
						} else {
							tvList.get(i)
									.setBackgroundResource(
											R.drawable.round_corner_with_gray_strokeonly);
						}
					}
				}
			});
		}

	}

}
