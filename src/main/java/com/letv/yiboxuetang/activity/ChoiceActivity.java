/*
 * Shows a paged grid of cartoon and album entries for one category or search term, with
 * pull-to-refresh, load-more and a reload button. initialize reads the launch intent. With the
 * TabFragment flag it first resolves a category from a cached or fetched radio category list
 * through parseJsonArray. Otherwise it goes straight to requestData. requestData fills
 * mAdapterList with one page, from the cache keyed by title or from an album or story endpoint,
 * then appends it to mArrayList, which setView binds to the grid. mLastpage and isrefreshlist are
 * shared state that the refresh, reload and load-more callbacks set before each request, and a
 * tapped entry opens a detail or record screen.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.SelectionAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.model.CartoonVo;
import com.letv.yiboxuetang.model.CategoryItem;
import com.letv.yiboxuetang.model.HotSearchKey;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.RadioCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.pulltorefresh.PullableGridView;
import com.letv.yiboxuetang.util.ACache;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

	@InjectView(id = R.id.content_views)
	private PullableGridView gridView;

	/**
	 * Created once by setView over mArrayList; later loads only notify it, so mArrayList must stay
	 * the same list instance.
	 */
	private SelectionAdapter storyListAdapter;
	/**
	 * Comes from the intent or from a category match in parseJsonArray; when non-null its id is
	 * sent as category_id in the album request.
	 */
	private CategoryItem categoryItem = null;
	private HotSearchKey searchKey = null;
	private String key;
	/**
	 * A non-empty value selects the search branch of requestData and bypasses the cache; a value
	 * containing "album" picks the album endpoint, anything else the story endpoint.
	 */
	private String searchType;
	private LeUser leUser;
	private ACache mCache; 
	/**
	 * Serves both as the screen title and as the cache key for the first album page, so changing
	 * the title mapping also changes which cache entry is used.
	 */
	private String title;
	/**
	 * Holds whatever the last cache read returned and keeps it across calls; the album success
	 * path uses it only to decide whether to remove the old entry before writing.
	 */
	private JSONArray jsonArr;
	
	@InjectView(id = R.id.refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * One-based page number sent as "page"; load-more increments it, refresh and reload reset it
	 * to 1.
	 */
	private int mLastpage = 1;
	/**
	 * mAdapterList holds only the latest page, while mArrayList accumulates pages and backs the
	 * adapter, so grid positions index mArrayList.
	 */
	private ArrayList<CartoonVo> mAdapterList = null ,mArrayList = null;
	/**
	 * When true, the next successful load clears mArrayList and replaces it instead of appending.
	 */
	public boolean isrefreshlist = false;
	RadioCategoryItem matchedCategory;
	@InjectView(id = R.id.emptylayout)
	private LinearLayout emptylayout;
	@InjectView(id=R.id.reloadRippleView)
	private RippleView reloadRippleView;


	/**
	 * Copies a radio category into a CategoryItem; two specific names get the fixed ids 70 and 71
	 * instead of the item's own id, and the boolean enabled becomes 1 or 0.
	 */
	private CategoryItem convert2CI(RadioCategoryItem rci) {
		CategoryItem ci = new CategoryItem ();
		if ("童话世界".equals (rci.name)) {
			ci.id = 70;
		} else if ("儿歌童谣".equals (rci.name)){
			ci.id = 71;
		} else {
			ci.id = rci.id;
		}
		ci.name = rci.name;
		ci.code = rci.code;
		if (rci.enabled) {
			ci.enabled = 1;
		} else {
			ci.enabled = 0;
		}
		ci.sort = rci.sort;
		ci.created_at = rci.created_at;
		ci.updated_at = rci.updated_at;
		ci.deleted_at = rci.deleted_at;
		ci.icon = rci.icon;
		ci.catalog = rci.catalog;
		ci.home_page = rci.home_page;
		return ci;

	}

	
	/**
	 * Returns null for null input; the age range is always written as 0 because CartoonVo supplies
	 * none.
	 */
	private CarlaClassicVo convert2CarlaClassicVo (CartoonVo cv) {
		if (cv == null) return null;
		CarlaClassicVo ccv = new CarlaClassicVo ();
		ccv.id          = cv.id;
		ccv.category_id = cv.category_id;
		ccv.catalog     = cv.catalog;
		ccv.name        = cv.name;
		ccv.cover       = cv.cover;
		ccv.url         = cv.url;
		ccv.enabled     = cv.enabled;
		ccv.sort        = cv.sort;
		ccv.length      = cv.length;
		ccv.agefrom     = 0;
		ccv.ageto       = 0;
		ccv.lines       = cv.lines;  
		ccv.created_at  = cv.created_at;
		ccv.updated_at  = cv.updated_at;
		ccv.deleted_at  = cv.deleted_at;
		ccv.followers   = cv.followers; 
		ccv.corner_icon = cv.corner_icon;
		ccv.author      = cv.author;
		ccv.tags =  cv.tags;
		return ccv;
	}

	/**
	 * Intent precedence: a categoryitem extra wins over searchkey, which wins over the plain key
	 * string, and title follows whichever is used; with categoryitem, key stays null.
	 */
	private void initialize() {
		mCache = ACache.get(this); 
		Intent intent = getIntent();
		if (intent.getSerializableExtra("categoryitem") != null) {
			categoryItem = (CategoryItem) intent.getSerializableExtra("categoryitem");
			title = categoryItem.name;
		} else if (intent.getSerializableExtra("searchkey") != null) {
			searchKey = (HotSearchKey) intent.getSerializableExtra("searchkey");
			title = searchKey.name;
			key=title;
		} else {
			key = getIntent().getStringExtra("key");
			title = key;
		}
		searchType = getIntent().getStringExtra("searchType"); 
		// The TabFragment path defers all setup until a category is resolved; if neither the cache
		// nor the request yields data, no listeners are attached and nothing is loaded.
		if (getIntent() != null&&getIntent().getBooleanExtra("TabFragment", false)) {
			String json = mCache.getAsString("RadioStationActivityloadCategoryData");
			if (Tools.isNotEmpty(json)) {
				parseJsonArray(json);
			}else{
				new CustomAsyncTask(this,new IAsyncTask() { 
					public ResponseResult doInbackground(Activity activity) {
						// Prefers the app's current user and falls back to the restored one for
						// the sno parameter.
						LeUser mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
						if (mLeUser == null)
							mLeUser = Tools.restoreLeUser();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("sno", mLeUser.sno);
						params.put("key", "YOUR_API_KEY");
						return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/catalog/radio/collection",
								params, "GET");
					}

					public void onRecieveData(Activity activity, ResponseResult response) {
						if (response.isSuccess() && Tools.isNotEmpty(response.data)) {
							// Replaces the cached category list; 172800 is passed to ACache as the
							// entry's lifetime.
							mCache.remove("RadioStationActivityloadCategoryData");
							mCache.put("RadioStationActivityloadCategoryData", response.data, 172800);
							parseJsonArray(response.data);
						}
					}
				}).execute();
			}
		}else{
			// The lists are created before requestData because its callbacks add to them
			// unconditionally.
			setTitle(title);
			mAdapterList = new ArrayList<CartoonVo>();
			mArrayList = new ArrayList<CartoonVo>();
			leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
			initlistener();
			requestData(true, true);
		}
	}

	/**
	 * 事件监听
	 */
	private void initlistener() {
		gridView.setOnItemClickListener(this);
		reloadRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
				// Reload restarts at page 1 as a refresh, showing the loading dialog but skipping
				// the cache so the server is asked again.
				mLastpage = 1;
				isrefreshlist = true;
				requestData(true, false);
			}
		});
		pullToRefreshLayout.setOnRefreshListener(this);

	}

	/**
	 * Walks the category array and stops at the first entry whose name contains the same fixed
	 * name found in the "category" extra; if the extra is empty, nothing matches and categoryItem
	 * keeps its earlier value. Only when categoryItem ends up non-null does it set the title,
	 * attach listeners and start the first load.
	 */
	private void parseJsonArray (String json) {

		try {
			JSONArray category = new JSONArray (json);
			int clength = category.length();
			for (int i = 0; i < clength; i ++) {
				JSONObject jobj = (JSONObject) category.get (i);
				String name = jobj.getString("name");
				// These two entries are never candidates for a match.
				if (name.equals("情景") || name.equals("年龄"))  continue;
				RadioCategoryItem  rci = JsonSerializer.getInstance().deserialize(jobj.toString()	,RadioCategoryItem.class);
				String data = getIntent().getStringExtra("category");
				if (getIntent() != null && Tools.isNotEmpty(data)) {
					// The checks run in a fixed order, so if the extra contains several names, the
					// first one tested decides which category is searched for.
					if (data.contains("寓言故事")) {
						if (rci.name.contains("寓言故事")){
							matchedCategory = rci; 
							break;
						}
					}  else if (data.contains("英语启蒙")) {
						if (rci.name.contains("英语启蒙")){
							matchedCategory = rci; 
							break;
						}
					} else if (data.contains("名曲欣赏")) {
						if (rci.name.contains("名曲欣赏")){
							matchedCategory = rci; 
							break;
						}
					} else if (data.contains("儿歌童谣")) {
						if (rci.name.contains("儿歌童谣")){
							matchedCategory = rci; 
							break;
						}
					} else if (data.contains("童话世界")) {
						if (rci.name.contains("童话世界")){
							matchedCategory = rci; 
							break;
						}
					}
				}
			}
			if (matchedCategory != null) {
				categoryItem=convert2CI(matchedCategory);

			}
			if (categoryItem != null) {
				// Three category names are displayed under different titles; any other name is
				// used as is, and a title still containing the children's-songs name is mapped
				// once more below.
				if ("童话世界".equals(categoryItem.name))
					title = "故事世界";
				else if ("儿童歌谣".equals(categoryItem.name))
					title = "儿歌天地";
				else if ("国学早启蒙".equals(categoryItem.name))
					title = "国学启蒙";
				else
					title = categoryItem.name;
				
				if (Tools.isNotEmpty(title) && title.contains("儿歌童谣")) {
					title = "儿歌天地";
				}
				setTitle(title);
				mAdapterList = new ArrayList<CartoonVo>();
				mArrayList = new ArrayList<CartoonVo>();
				leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
				initlistener();
				requestData(true, true);
			}
		} catch (JSONException e) {
			// A malformed list is only logged; the screen then stays without data or listeners.
			e.printStackTrace();
		}
	}

	/**
	 * 推送
	 *@param sid
	 */
	private void playvideo(final int sid, String ptype) {
		// Sends a play command for sid to the device endpoint; sid -1 leaves out the id, "mode" is
		// added unless LeConfig.marker is 2, and ptype comes from LeConfig.PlayMode.
		new CustomAsyncTask (this, new IAsyncTask () {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sno", mGlobalLeUser.sno);
				params.put("key", "YOUR_API_KEY");
				params.put("act","play");
				params.put("op","cartoon");
				params.put("type","cartoon");
				if(LeConfig.marker!=2){
					params.put("mode","im");
				}
				if (sid != -1) {
					params.put("id", String.valueOf(sid));
				}
				params.put("ptype", String.valueOf(LeConfig.PlayMode));
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op",params, "GET");
			}

			public void onRecieveData(Activity activity, ResponseResult response) {
				if (response.isSuccess()) {
					toastShow("已推送到设备播放");
				} else {
					if (Tools.isNotNullStr(response.data))
						toastShow(response.data);
				}
			}
		}).execute();
	}

	/**
	 * isFrist shows the loading dialog; cache allows a cache read, and only when searchType is
	 * empty. For example, first opening a category calls (true, true): a cached array under title
	 * fills the list without a request, otherwise page 1 of the album endpoint is fetched.
	 */
	private void requestData(final boolean isFrist,final boolean cache) {
		if (isFrist) {
			showloading("加载中..");
		}  
		if (Tools.isEmpty(searchType)  && cache) {
			jsonArr = mCache.getAsJSONArray(title);
		}
		// Cache hit: each non-empty object becomes a CartoonVo; parse errors are swallowed, so a
		// bad entry just ends the list early.
		if (jsonArr != null && jsonArr.length() > 0  && cache) {
			dismissLoading();
			try {
				if (mAdapterList != null)
					mAdapterList.clear();
				// Clearing only on refresh lets the cached page be appended to the accumulated
				// list otherwise.
				if (isrefreshlist)
					mArrayList.clear();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject obj = (JSONObject) jsonArr.opt(i);
					if (Tools.isNotEmpty(obj.toString())) {
						CartoonVo catalogVO = JsonSerializer.getInstance().deserialize(obj.toString(),CartoonVo.class);
						mAdapterList.add(catalogVO);
					}
				}
			} catch (Exception e) {
			}
			if (mAdapterList != null)
				mArrayList.addAll(mAdapterList);
			setView();
		} else if (Tools.isNotEmpty(searchType)) {
			new CustomAsyncTask(ChoiceActivity.this, new IAsyncTask() {
				public ResponseResult doInbackground(Activity activity) {
					if (leUser == null)
						leUser = Tools.restoreLeUser();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("sno", leUser.sno);
					// A HotSearchKey's name takes priority over the plain key string.
					if (Tools.isNotEmpty(searchKey))
						params.put("name", searchKey.name);
					else
						params.put("name", key);
					params.put("page", mLastpage);
					params.put("key", "YOUR_API_KEY");
					if (searchType.contains("album"))
						return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/album",params, "GET");
					else
						return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/story",params, "GET");
				}
				public void onRecieveData(Activity activity, final ResponseResult response) {
					dismissLoading();
					if (response.isSuccess()) {
						try {
							// The items are expected under a "data" field whose value is itself a
							// JSON array string.
							final String resultObj = new JSONObject(response.data).optString("data");
							final JSONArray jsonArray = new JSONArray(resultObj);
							if (mAdapterList != null) {
								mAdapterList.clear();
							}
							if (isrefreshlist) {
								mArrayList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = (JSONObject) jsonArray.opt(i);
								if (Tools.isNotEmpty(obj.toString())) {
									CartoonVo catalogVO = JsonSerializer.getInstance().deserialize(obj.toString(),
											CartoonVo.class);
									// 不显示绘本
									if (Tools.isNotEmpty(catalogVO.catalog) && !catalogVO.catalog.contains("book")) {
										mAdapterList.add(catalogVO);
									}
								}
							}
						} catch (Exception e) {
						}
						// The page is appended even when parsing failed partway, so whatever items
						// were added before the error still show.
						mArrayList.addAll(mAdapterList);
						setView();
					} else {
						if (response.data != null)
							toastShow(response.data.toString());
						// A failed request stops both the pull and the load-more indicators.
						// Success stops them through setView.
						if (!isrefreshlist && mLastpage > 1)
							mLastpage--;
						pullToRefreshLayout.refreshFinish(1);
						pullToRefreshLayout.loadmoreFinish(1);
					}
				}
			}).execute();

		} else {
			new CustomAsyncTask(ChoiceActivity.this, new IAsyncTask() {
				public ResponseResult doInbackground(Activity activity) {
					if (leUser == null)
						leUser = Tools.restoreLeUser();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("sno", leUser.sno);
					if (categoryItem != null)
						params.put("category_id", categoryItem.id);
					params.put("name", key);
					params.put("page", mLastpage);
					params.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/album", params, "GET");
				}

				@Override
				public void onRecieveData(Activity activity, final ResponseResult response) {
					dismissLoading();
					if (response.isSuccess()) {
						try {
							final String resultObj = new JSONObject(response.data).optString("data");
							final JSONArray jsonArray = new JSONArray(resultObj);
							// Only page 1 is cached, so cache reads always restore just the first
							// page and load-more starts again from page 2.
							if (mLastpage == 1) {
							new Thread() {
								public void run() {
									if (jsonArr != null) {
										mCache.remove(title);
									}
									// Only a successful first album page replaces the whole cached
									// array stored under the title. The write runs on its own thread, so
									// the list is filled without waiting for it.
									mCache.put(title, jsonArray);
								};
							}.start();
							}

							if (mAdapterList != null) {
								mAdapterList.clear();
							}
							if (isrefreshlist) {
								mArrayList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = (JSONObject) jsonArray.opt(i);
								if (Tools.isNotEmpty(obj.toString())) {
									CartoonVo catalogVO = JsonSerializer.getInstance().deserialize(obj.toString(),
											CartoonVo.class);
									mAdapterList.add(catalogVO);
								}
							}
						} catch (Exception e) {
						}
						mArrayList.addAll(mAdapterList);
						setView();
					} else {
						if (response.data != null)
							toastShow(response.data.toString());
						// Example: a load-more that moved mLastpage from 2 to 3 and failed sets it
						// back to 2, so the next load-more asks for page 3 again; refreshes keep
						// page 1.
						if (!isrefreshlist && mLastpage > 1)
							mLastpage--;
						pullToRefreshLayout.refreshFinish(1);
						pullToRefreshLayout.loadmoreFinish(1);
					}
				}
			}).execute();
		}

	}

	/**
	 * 更新列表
	 */
	private void setView() {
		// The first call only creates the adapter; later calls also end both pull indicators with
		// status 0, whereas a failed request ends them with 1.
		if (storyListAdapter == null) {
			storyListAdapter = new SelectionAdapter(this, mArrayList);
			gridView.setAdapter(storyListAdapter);
		} else {
			storyListAdapter.notifyDataSetChanged();
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		// The empty layout tracks the adapter's count, so it also appears when a refresh returns
		// no items.
		if (storyListAdapter.getCount() == 0) {
			emptylayout.setVisibility(View.VISIBLE);
		} else {
			emptylayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initialize because initialize may attach listeners to the grid
		// and refresh views straight away.
		setContentView(R.layout.choice);
		initialize();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more requests the next page without the cache and appends it to the accumulated
		// list.
		mLastpage++;
		isrefreshlist = false;
		requestData(false,false);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		mLastpage = 1;
		isrefreshlist = true;
		if(mCache!=null){
			// Removing the cached page means a later cache-enabled load also misses and goes to
			// the server.
			mCache.remove(title);
		}
		requestData(false,false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Position indexes mArrayList, the list the adapter was built on.
		CartoonVo mCartoonVo = mArrayList.get(position);
		Intent intent = new Intent();
		// One specific title opens the radio detail screen; every other title opens the story
		// detail screen.
		if (title.equals("宝宝电台")) {
			intent.setClass(this,RadioDetailActivity.class);
		}else{
			intent.setClass(this,StoryDetailActivity.class);
		}
		// In story-type search results, entries whose catalog contains "dub" open RecordActivity
		// with a converted CarlaClassicVo unless category_id contains "36"; either way the method
		// returns without opening a detail screen.
		if(Tools.isNotEmpty(searchType)){
			if(searchType.contains("story")){
				if(mCartoonVo.catalog.contains("dub")){
					if(!mCartoonVo.category_id.contains("36")){
						//jump to recordActivity
						Bundle b = new Bundle ();
						b.putSerializable("carlaclassic", convert2CarlaClassicVo (mCartoonVo));
						intent.putExtras(b);
						intent.setClass(this,RecordActivity.class);
						startActivity(intent);
					}
					return;
				}
			}else{
				intent.setClass(this,StoryDetailActivity.class);
			}
		}
		// The detail screens receive only the entry's id.
		intent.putExtra("id", mCartoonVo.id);
		startActivity(intent);
	}
	
}
