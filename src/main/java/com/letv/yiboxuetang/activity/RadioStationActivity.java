/*
 * Builds the story-machine screen from two server lists: a strip of recommended albums and a
 * catalog of album collections. At start the recommendation JSON is read from ACache. If it is
 * there, the strip is drawn and categories load next; otherwise it is fetched first, and
 * categories load once that response arrives, whether or not it succeeded. Category JSON also
 * comes from the cache or a GET request, then parseJsonArray splits it into two button rows and a
 * bottom grid. Tapping a cover sends a play command to the device, and tapping a button opens
 * StoryDetailActivity with the collection id.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.RadioCategoryGridViewAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.AlbumCollectionItem;
import com.letv.yiboxuetang.model.AlbumItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.RadioCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.ACache;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.HorizontalIndicator;
import com.letv.yiboxuetang.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝故事机
 */
public class RadioStationActivity extends BaseActivity {

	/**
	 * Collections from the catalog entry named "情景"; replaced by a new list on each parse and
	 * drawn as green buttons.
	 */
	private List<AlbumCollectionItem> mSceneryList;

	/**
	 * Collections from the catalog entry named "年龄"; replaced by a new list on each parse and
	 * drawn by setAgeRangeView.
	 */
	private List<AlbumCollectionItem> mAgeRangeList;

	/**
	 * Every other catalog entry, each deserialized whole into a RadioCategoryItem and shown by the
	 * bottom grid adapter.
	 */
	private List<RadioCategoryItem> mRadioCategoryList;

	private Handler mHandler;

	/**
	 * Horizontal strip that setRecommendView appends one inflated item to per recommended album;
	 * it also takes focus after a parse.
	 */
	@InjectView(id = R.id.h_layout)
	private LinearLayout mHRootLayout;

	/**
	 * The first row takes the first four age collections, and the second row takes the rest.
	 */
	@InjectView(id = R.id.age_range_first_layout)
	private LinearLayout mAgeRangeFirstLayout;

	@InjectView(id = R.id.age_range_second_layout)
	private LinearLayout mAgeRangeSecondLayout;

	/**
	 * The first row takes the first four scenery collections, and the second row takes the rest.
	 */
	@InjectView(id = R.id.scenery_first_layout)
	private LinearLayout mSceneryFirstLayout;

	@InjectView(id = R.id.scenery_second_layout)
	private LinearLayout mScenerySecondLayout;

	@InjectView(click = true, id = R.id.h_scrollview)
	private HorizontalScrollView h_scrollview;

	/**
	 * Receives the strip's scroll position from the listener registered in init.
	 */
	@InjectView(click = true, id = R.id.h_indicator)
	private HorizontalIndicator h_indicator;

	@InjectView(id = R.id.bottom_gridview)
	private MyGridView mBottomGridView;

	private RadioCategoryGridViewAdapter mRCGVAdapter;

	@InjectView(id = R.id.icon_img)
	private ImageView mRecommendImg;

	@InjectView(id = R.id.catelog_title_tv)
	private TextView mRecommendTv;

	@InjectView(id = R.id.more_img)
	private ImageView mMoreImg;

	/**
	 * Holds raw server JSON under the keys "RadioStationActivityRecommend" and
	 * "RadioStationActivityloadCategoryData", each stored with a lifetime of 60 * 60 * 48.
	 */
	private ACache mCache;

	/**
	 * Supplies sno for the catalog requests; it may be null, so each background request first
	 * restores it through Tools.restoreLeUser.
	 */
	private LeUser mLeUser;

	/**
	 * Created lazily, only when Picasso fails to load a cover, and then reused for later failures.
	 */
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_station_layout);
		setTitle("宝宝故事机");
		mLeUser = ((LeXiaoXiaoBanApp) getApplication()).getUser_2();
		mHandler = new Handler();
		mCache = ACache.get(this);
		// init reads the injected views and mCache, so it must run after setContentView and after
		// the cache is obtained.
		init();
	}

	private void init() {
		mSceneryList = new ArrayList<AlbumCollectionItem>();
		mAgeRangeList = new ArrayList<AlbumCollectionItem>();
		mRadioCategoryList = new ArrayList<RadioCategoryItem>();
		mRecommendImg.setImageResource(R.drawable.extra_ordinary_icon);
		mRecommendTv.setText("精彩推荐");
		mMoreImg.setVisibility(View.GONE);
		h_scrollview.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						int ScrollX = h_scrollview.getScrollX();
						DisplayMetrics dm = getResources().getDisplayMetrics();
						// This is the farthest the strip can scroll, plus 5 px. Example: content
						// 1500 px wide on a 1080 px screen gives 425, which is passed with the
						// current scrollX.
						int width = h_scrollview.getChildAt(0)
								.getMeasuredWidth() - dm.widthPixels + 5;
						h_indicator.onScrollChanged(ScrollX, width);
					}

				});
		// A cached recommendation replaces the network call entirely, so no recommendation request
		// is made while the cache entry exists.
		String last_data = mCache.getAsString("RadioStationActivityRecommend");// 获取缓存的精彩推荐数据
		if (Tools.isNotEmpty(last_data)) {
			List<AlbumItem> recommend_List = (List<AlbumItem>) JsonSerializer.getInstance()
					.deserialize(last_data, ArrayList.class, AlbumItem.class);
			if (Tools.isNotEmpty(recommend_List))
				setRecommendView(recommend_List);
			// Categories always load after recommendations; in the other branch,
			// loadRecommendationData starts them from its callback.
			loadCategoryData();
		} else {
			loadRecommendationData();
		}
	}

	/**
	 * 加载电台专辑数据
	 */
	private void loadCategoryData() {
		String last_data = mCache
				.getAsString("RadioStationActivityloadCategoryData");// 获取缓存的专辑数据
		// On a cache hit the data is parsed at once, with no request.
		if (Tools.isNotEmpty(last_data)) {
			parseJsonArray(last_data);
		} else {
			new CustomAsyncTask(RadioStationActivity.this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity act, ResponseResult result) {
					// On a failed or empty response nothing is cached or drawn, so the grids stay
					// empty.
					if (result.isSuccess()) {
						if (Tools.isNotEmpty(result.data)) {
							// The old entry is removed before the new one is stored; 60 * 60 * 48
							// is 172800, the number of seconds in 48 hours.
							mCache.remove("RadioStationActivityloadCategoryData");//移除原有缓存
							mCache.put(
									"RadioStationActivityloadCategoryData",
									result.data, 60 * 60 * 48);//缓存数据
							parseJsonArray(result.data);
						}
					}
				}

				@Override
				public ResponseResult doInbackground(Activity act) {
					// The app may not hold a user, so it is restored before sno is read.
					if (mLeUser == null)
						mLeUser = Tools.restoreLeUser();
					Map<String, String> params = new HashMap<String, String>();
					params.put("sno", mLeUser.sno);
					params.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.API_URL
							+ "/api/2.0/catalog/radio/collection",
							params, "GET");
				}
			}).execute();
		}

	}

	/**
	 * 推荐数据加载
	 */
	private void loadRecommendationData() {
		new CustomAsyncTask(RadioStationActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity act, ResponseResult result) {
				// Unlike the category path, result.data is cached without checking that it is
				// non-empty; the strip is drawn only when the deserialized list has items.
				if (result.isSuccess()) {
					mCache.remove("RadioStationActivityRecommend");// 移除原有缓存的精彩推荐数据
					mCache.put("RadioStationActivityRecommend", result.data,
							60 * 60 * 48);// 缓存数据
					List<AlbumItem> recommend_List = (List<AlbumItem>) JsonSerializer
							.getInstance().deserialize(result.data,
									ArrayList.class, AlbumItem.class);
					if (Tools.isNotEmpty(recommend_List))
						setRecommendView(recommend_List);
				}
				// This runs whatever the outcome, so categories still load when the recommendation
				// request fails.
				loadCategoryData();
			}

			@Override
			public ResponseResult doInbackground(Activity act) {
				if (mLeUser == null)
					mLeUser = Tools.restoreLeUser();
				Map<String, String> params = new HashMap<String, String>();
				params.put("sno", mLeUser.sno);
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/catalog/radio/recommand",
						params, "GET");
			}
		}).execute();
	}

	private void parseJsonArray(String data) {
		try {
			JSONArray array = new JSONArray(data);
			int length = array.length();
			// Clearing the category list keeps a repeated parse from duplicating entries. The
			// scenery and age lists are instead replaced by freshly deserialized lists.
			mRadioCategoryList.clear();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = (JSONObject) array.get(i);
				String catelog_name = jsonObject.getString("name");
				// The entry's name decides where it goes. For example,
				// {"name":"年龄","albums":[...]} fills mAgeRangeList, while any other name becomes
				// one RadioCategoryItem.
				if (catelog_name.equals("情景")) {
					mSceneryList.clear();
					mSceneryList = (List<AlbumCollectionItem>) JsonSerializer.getInstance().deserialize(
							jsonObject.getString("albums"), ArrayList.class,
							AlbumCollectionItem.class);
				} else if (catelog_name.equals("年龄")) {
					mAgeRangeList.clear();
					mAgeRangeList = (List<AlbumCollectionItem>) JsonSerializer.getInstance().deserialize(
							jsonObject.getString("albums"), ArrayList.class,
							AlbumCollectionItem.class);
				} else {
					RadioCategoryItem mItem = JsonSerializer.getInstance()
							.deserialize(jsonObject.toString(),
									RadioCategoryItem.class);
					mRadioCategoryList.add(mItem);
				}
			}
			// These views are built only if the whole array parsed; a JSONException skips all
			// three.
			setSceneryView();
			setAgeRangeView();
			setRadioCategoryView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a parse error.
		mHRootLayout.requestFocus();
	}

	/**
	 * 推送到设备播放
	 */
	private void playvideo(final int sid, String type) {
		// Sends a GET to /device/op with act=play, using mGlobalLeUser rather than mLeUser. A sid
		// of -1 omits "id", "mode=im" is added unless LeConfig.marker is 2, and ptype comes from
		// LeConfig.PlayMode.
		new CustomAsyncTask(RadioStationActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity act, ResponseResult result) {
				if (result.isSuccess()) {
					DateUtils.showToast(RadioStationActivity.this, "已推送到设备播放");
				} else {
					// A failed push marks the device as disconnected in the shared LeConfig flag.
					LeConfig.isDeviceConnect = false;
					DateUtils.showToast(RadioStationActivity.this, "设备不在线");
				}
			}

			@Override
			public ResponseResult doInbackground(Activity act) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sno", mGlobalLeUser.sno);
				params.put("key", "YOUR_API_KEY");
				params.put("act", "play");
				params.put("op", "cartoon");
				params.put("type", "cartoon");
				if (LeConfig.marker != 2)
					params.put("mode", "im");
				if (sid != -1)
					params.put("id", String.valueOf(sid));
				params.put("ptype", String.valueOf(LeConfig.PlayMode));
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", params, "GET");
			}
		}).execute();
	}

	@SuppressLint("InflateParams")
	private void setRecommendView(List<AlbumItem> recommend_List) {
		// Items are appended without clearing mHRootLayout, so each call adds another set of
		// views.
		int length = recommend_List.size();
		for (int i = 0; i < length; i++) {
			final AlbumItem ai = recommend_List.get(i);
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.horizontallist_item, null);
			final ImageView img = (ImageView) itemView.findViewById(R.id.img);
			final ImageView play_state_img = (ImageView) itemView
					.findViewById(R.id.play_state_img);
			// Tapping a cover pushes that album's id to the device rather than opening a page.
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playvideo(ai.id, "cartoon");
				}
			});
			img.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
			final TextView text = (TextView) itemView.findViewById(R.id.tittle);
			text.setText(ai.title);
			// With no cover URL, the image view keeps its layout default.
			if (Tools.isNotEmpty(ai.album_cover)) {
				Picasso.with(this).load(ai.album_cover)
						.fit()
						.centerCrop()
						.placeholder(getResources().getDrawable(R.drawable.default_cover))
						.error(getResources().getDrawable(R.drawable.default_cover))
						.into(img, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
							
					}

					@Override
					public void onError() {
						// When Picasso reports an error, the same URL is retried through
						// ImageLoader.
						if (mImageLoader == null)
							mImageLoader = new ImageLoader(RadioStationActivity.this);
						mImageLoader.DisplayImage(ai.album_cover, img, false);
					}
				});
			}
			
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 5 dp side margins are converted to pixels for the current density.
			linearParams.setMargins(Tools.getPixelByDip(this, 5), 0,
					Tools.getPixelByDip(this, 5), 0);
			itemView.setLayoutParams(linearParams);
			mHRootLayout.addView(itemView);
		}
	}

	private void setRadioCategoryView() {
		// A new adapter is created on every call, wrapping the shared mRadioCategoryList.
		mRCGVAdapter = new RadioCategoryGridViewAdapter(
				RadioStationActivity.this, mRadioCategoryList);
		mBottomGridView.setAdapter(mRCGVAdapter);
	}

	private void setAgeRangeView() {
		if (mAgeRangeList.size() != 0) {
			final int age_range_list_size = mAgeRangeList.size();
			for (int i = 0; i < age_range_list_size; i++) {
				final AlbumCollectionItem aci = mAgeRangeList.get(i);
				TextView textView = addAgeRangeButton(aci.getName(),
						aci.getId());
				// Indexes 0–3 go to the first row and the rest to the second. For example, six
				// collections give rows of 4 and 2.
				if (i < 4)
					mAgeRangeFirstLayout.addView(textView);
				else
					mAgeRangeSecondLayout.addView(textView);
			}
		}
	}

	private void setSceneryView() {
		if (mSceneryList.size() != 0) {
			final int secenery_list_size = mSceneryList.size();
			for (int i = 0; i < secenery_list_size; i++) {
				final AlbumCollectionItem aci = mSceneryList.get(i);
				TextView textView = addSceneryButton(aci.getName(),
						aci.getId(), i);
				// Indexes 0–3 go to the first row and the rest to the second, as with the age
				// buttons.
				if (i < 4)
					mSceneryFirstLayout.addView(textView);
				else
					mScenerySecondLayout.addView(textView);
			}
		}
	}

	/**
	 * Creates a blue-grey age button that opens StoryDetailActivity with the collection's id.
	 */
	private TextView addAgeRangeButton(String resources, final int resourcesId) {
		TextView text = addButton(R.drawable.purple_vertical_right_button_bg,
				Color.argb(255, 72, 112, 171));
		text.setText(resources);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RadioStationActivity.this,
						StoryDetailActivity.class);
				intent.putExtra("id", resourcesId);
				startActivity(intent);
			}
		});
		return text;
	}

	/**
	 * Creates a green scenery button that opens StoryDetailActivity with the collection's id.
	 */
	private TextView addSceneryButton(String resources, final int resourcesId,
			final int position) {
		TextView text = addButton(R.drawable.green_vertical_right_button_bg,
				Color.argb(255, 135, 201, 91));
		text.setText(resources);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RadioStationActivity.this,
						StoryDetailActivity.class);
				intent.putExtra("id", resourcesId);
				startActivity(intent);
			}
		});
		return text;
	}

	private TextView addButton(int resources, int textColor) {
		TextView text = new TextView(this);
		text.setBackgroundResource(resources);
		// Width 0 with weight 1 makes every button in a row share its width equally, while the
		// height fills the row.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		linearParams.weight = 1.0f;
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(linearParams);
		text.setTextColor(textColor);
		return text;
	}
}
