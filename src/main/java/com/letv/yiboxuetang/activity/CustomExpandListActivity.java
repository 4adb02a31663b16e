/*
 * Shows a two-level expandable list for one category: each group is an album fetched from the
 * catalog album endpoint, and its children are that album's episodes, fetched only when the group
 * is clicked open. The category comes from the "categoryitem" intent extra or, with the
 * "TabFragment" flag, from a radio collection that is read from the cache or fetched and then
 * searched for a marker entry. Every group shares one episode list, mArrayListAlbum, so the expand
 * listener keeps at most one group open at a time. Clicking an episode sends a play request for
 * its id to the user's device.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.AlbumItem;
import com.letv.yiboxuetang.model.CartoonVo;
import com.letv.yiboxuetang.model.CategoryItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.RadioCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.ACache;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomExpandListActivity extends BaseActivity {

    /**
     * Category whose albums are listed; set from the intent or from the marker entry in the radio
     * collection, and null until one of those succeeds.
     */
    private CategoryItem categoryItem = null;
    /**
     * Group data: one CartoonVo per album, replaced wholesale by each loadData response.
     */
    private ArrayList<CartoonVo> mArrayList = null;
    ExpandableListView expandableListView;
    /**
     * Child data for whichever group was opened last; every group reads this same list, so it is
     * cleared and refilled on each getEpisode response.
     */
    private ArrayList<AlbumItem> mArrayListAlbum = null;
    ExpandableListAdapter mAdapter = null;
    /**
     * Radio collection entry whose name contains the marker text, found by parseJsonArray.
     */
    RadioCategoryItem picturebookItem;
    /**
     * Category name, used both as the screen title and as the cache key for the album array.
     */
    private String title;
    private ACache mCache;

    private JSONArray jsonArr;


    /**
     * Copies a radio category into a CategoryItem field by field so loadData can use its id; the
     * boolean enabled flag becomes an int, for example true gives 1 and false gives 0.
     */
    private CategoryItem convert2CI(RadioCategoryItem item) {
        CategoryItem ci = new CategoryItem();

        ci.id = item.id;
        ci.name = item.name;
        ci.code = item.code;
        if (item.enabled)
            ci.enabled = 1;
        else
            ci.enabled = 0;
        ci.sort = item.sort;
        ci.created_at = item.created_at;
        ci.updated_at = item.updated_at;
        ci.deleted_at = item.deleted_at;
        ci.icon = item.icon;
        ci.catalog = item.catalog;
        ci.home_page = item.home_page;

        return ci;
    }

    /**
     * Fetches up to 50 episodes (page 1, page_size 50) for album_id, then expands groupPosition
     * from the UI callback so the group opens only once its children exist.
     */
    private void getEpisode(final int album_id,final int groupPosition) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult responseResult) {
                if (responseResult.isSuccess()) {

                    if (Tools.isNotNullStr(responseResult.data)) {
                        try {
                            String data = new JSONObject(responseResult.data).optString("data");
                            JSONArray jsonArr2 = new JSONArray(data);
                            // Clearing first means the previous group's episodes never mix with
                            // this album's.
                            mArrayListAlbum.clear();
                            for (int i = 0; i < jsonArr2.length(); i++) {
                                JSONObject item = (JSONObject) jsonArr2.opt(i);

                                if (Tools.isNotEmpty(item.toString())) {
                                    AlbumItem animationAlbumVo = JsonSerializer.getInstance().deserialize(item.toString(), AlbumItem.class);
                                    mArrayListAlbum.add(animationAlbumVo);

                                }

                            }
                        } catch (Exception e) {
                        }
                        // This sits after the catch, so the group still expands when parsing fails
                        // part way, showing whatever episodes were added before the error.
                        expandableListView.expandGroup(groupPosition);

                    }


                } else {

                    if (Tools.isNotNullStr(responseResult.data)) {
                        // On failure the response data is shown as the toast text, when there is
                        // any.
                        Toast.makeText(CustomExpandListActivity.this, responseResult.data, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {

                // Falls back to the user restored through Tools when the app instance holds none;
                // only the serial number, sno, is sent.
                LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();

                if (user == null) {
                    user = Tools.restoreLeUser();
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", user.sno);
                params.put("key", "YOUR_API_KEY");
                params.put("album_id", album_id);
                params.put("page", 1);
                params.put("page_size", 50);

                String url = HttpUtils.HOST_API + "/api/2.0/catalog/episode";
                ResponseResult rr = HttpUtils.startRequest(url, params, "GET");
                return rr;

            }
        });
        customAsyncTask.execute();
    }

    /**
     * Requests the first page of up to 50 albums for the current category, caches the raw array
     * under the title, rebuilds mArrayList and then builds the adapter through setView.
     */
    private void loadData() {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {

                LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();

                if (user == null) {
                    user = Tools.restoreLeUser();
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", user.sno);

                // Without a category the request goes out with no category_id filter.
                if (categoryItem != null)
                    params.put("category_id", categoryItem.id);
                params.put("page", 1);
                params.put("page_size", 50);
                params.put("key", "YOUR_API_KEY");

                String url = HttpUtils.HOST_API + "/api/2.0/catalog/album";
                ResponseResult rr = HttpUtils.startRequest(url, params, "GET");
                return rr;
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult responseResult) {
                if (responseResult.isSuccess()) {

                    if (Tools.isNotNullStr(responseResult.data)) {
                        try {
                            String data = new JSONObject(responseResult.data).optString("data");
                            JSONArray jsonArr2 = new JSONArray(data);

                            // The cache write runs on its own thread, off the UI thread, while the
                            // list is filled below; the final copy is needed so the anonymous
                            // Thread can capture the array.
                            final JSONArray finalJsonArr2 = jsonArr2;
                            new Thread() {
                                @Override
                                public void run() {
                                    if (jsonArr != null) {
                                        mCache.remove(title);
                                    }
                                    mCache.put(title, finalJsonArr2);
                                }
                            }.start();
                            // Replaces all albums; entries whose JSON text is empty are skipped.
                            mArrayList.clear();
                            for (int i = 0; i < jsonArr2.length(); i++) {
                                JSONObject item = (JSONObject) jsonArr2.opt(i);
                                if (Tools.isNotEmpty(item.toString())) {
                                    CartoonVo animationAlbumVo = JsonSerializer.getInstance().deserialize(item.toString(), CartoonVo.class);
                                    mArrayList.add(animationAlbumVo);

                                }

                            }
                        } catch (Exception e) {
                        }

                        // Runs even when parsing threw, so the adapter is built over whatever
                        // albums were added.
                        setView();

                    }

                }
            }
        });
        customAsyncTask.execute();
    }

    /**
     * Parses the cached or fetched radio collection, picks the marker entry, turns it into
     * categoryItem and starts loadData; a malformed array is only logged.
     */
    private void parseJsonArray(String result) {
        try {
            JSONArray arr = new JSONArray(result);
            int size = arr.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                String name = obj.getString("name");
                // Entries with these two names are skipped before deserializing. The loop stops at
                // the first remaining entry whose name contains the marker text. If none matches,
                // picturebookItem stays null and nothing is loaded.
                if (name.equals("情景") || name.equals("年龄"))
                    continue;

                RadioCategoryItem item = JsonSerializer.getInstance().deserialize(obj.toString(), RadioCategoryItem.class);
                if (item.name.contains("经典绘本")) {
                    picturebookItem = item;
                    break;
                }
            }

            // A categoryItem taken from the intent is kept when no marker entry is found, but this
            // path only runs when that extra was absent.
            if (picturebookItem != null)
                categoryItem = convert2CI(picturebookItem);


            if (categoryItem != null) {
                title = categoryItem.name;
                setTitle(categoryItem.name);
                loadData();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to play item sid on the user's device and reports the outcome in a toast;
     * this uses mGlobalLeUser and API_URL rather than the user lookup and HOST_API used elsewhere.
     */
    private void playvideo(final int sid, final String type) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                String url = HttpUtils.API_URL + "/api/2.0/device/op";
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", mGlobalLeUser.sno);
                params.put("key", "YOUR_API_KEY");
                params.put("act", "play");
                params.put("op", "cartoon");
                params.put("type", "cartoon");
                // The "mode" parameter is sent as "im" unless LeConfig.marker equals 2.
                if (LeConfig.marker != 2)
                    params.put("mode", "im");
                // A sid of -1 omits the id parameter entirely.
                if (sid != -1)
                    params.put("id", String.valueOf(sid));
                params.put("ptype", String.valueOf(LeConfig.PlayMode));
                ResponseResult requestResult = HttpUtils.startRequest(url, params, "GET");
                return requestResult;
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult responseResult) {
                if (responseResult.isSuccess()) {
                    DateUtils.showToast(CustomExpandListActivity.this, "已推送到设备播放");
                } else {
                    // Any unsuccessful response marks the device as disconnected in the shared
                    // LeConfig state.
                    LeConfig.isDeviceConnect = false;
                    DateUtils.showToast(CustomExpandListActivity.this, "设备不在线");
                }
            }
        });
        customAsyncTask.execute();
    }

    /**
     * Builds the adapter over the two shared lists and wires listeners: opening a group loads its
     * episodes first, expansion collapses the others, and a child click plays the episode.
     */
    private void setView() {
        mAdapter = new BaseExpandableListAdapter() {
            private String[][] city =
                    {
                            {"郑州市", "开封市", "新乡市", "安阳市", "南阳市"},
                            {"石家庄市", "邯郸市", "保定市", "廊坊市"},
                            {"济南市", "青岛市", "日照市", "烟台市", "威海市"},
                            {"太原市", "大同市", "晋城市", "吕梁市", "长治市"}
                    };

            // groupPosition is ignored because all groups share the one episode list.
            public Object getChild(int groupPosition, int childPosition) {
                //获得子项目
                return mArrayListAlbum.get(childPosition).album_name;
            }

            public long getChildId(int groupPosition, int childPosition) {
                //获得子项ID
                return childPosition;
            }

            // Each call inflates a new row into a new horizontal LinearLayout and reads the
            // episode at childPosition from the shared list, whatever the groupPosition.
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                //取得子项目显示的View
                LinearLayout lay = new LinearLayout(CustomExpandListActivity.this);
                lay.setOrientation(LinearLayout.HORIZONTAL);
                View v = LayoutInflater.from(CustomExpandListActivity.this).inflate(R.layout.story_number_listitem4addhabit, lay, false);
                AlbumItem animatilnAlbumVo = mArrayListAlbum.get(childPosition);
                String albumName = animatilnAlbumVo.album_name;
                String albumTitle = animatilnAlbumVo.title;
                boolean isFavor = animatilnAlbumVo.favorite;
                String sort = animatilnAlbumVo.sort + "";
                String storytime =Tools.secToTime(animatilnAlbumVo.length);


                TextView storynumber = (TextView) v.findViewById(R.id.storynumber);
                TextView storytittle = (TextView) v.findViewById(R.id.storytittle);
                TextView tv_storylist = (TextView) v.findViewById(R.id.tv_storylist);
                // The row text joins name, episode number and duration; for example, sort 3 gives
                // albumName + " 第3集 (" + storytime + ")".
                if (mArrayListAlbum != null && storynumber != null) {
                    storynumber.setText(albumName + " 第" + sort + "集 (" + storytime + ")");
                    if (Tools.isEmpty(""))
                        storytittle.setText(albumTitle);
                    else
                        storytittle.setText("");
                }
                lay.addView(v);
                return lay;
            }

            // Every group reports the same count, the size of the shared episode list; only the
            // single expanded group shows it.
            public int getChildrenCount(int groupPosition) {
                //取得子项目总数
                return mArrayListAlbum.size();
            }

            public Object getGroup(int groupPosition) {
                //获得项目
                return mArrayList.get(groupPosition).name;
            }

            public int getGroupCount() {
                //获得项目总数
                return mArrayList.size();
            }

            public long getGroupId(int groupPosition) {
                //获得项目ID
                return groupPosition;
            }

            // Group rows show the album name with a fixed left icon and an up or down arrow on the
            // right, depending on isExpanded.
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // 取得项目显示的View
                LinearLayout lay = new LinearLayout(CustomExpandListActivity.this);
                View v = LayoutInflater.from(CustomExpandListActivity.this).inflate(R.layout.navigation_item, lay, false);
                lay.setOrientation(LinearLayout.HORIZONTAL);
                TextView textView = (TextView) v.findViewById(R.id.tv_cc);
                textView.setText(getGroup(groupPosition).toString());
                // setCompoundDrawables needs bounds set first; here they are the drawable's
                // minimum size.
                Drawable uncheck = getResources().getDrawable(R.drawable.uncheckpic);
                uncheck.setBounds(0, 0, uncheck.getMinimumWidth(), uncheck.getMinimumHeight());
                if (isExpanded) { // 如果项目已展开
                    Drawable up = getResources().getDrawable(R.drawable.upgray_arrow);
                    up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                    textView.setCompoundDrawables(uncheck, null, up, null); // 设置右侧图片
                } else { // 如果项目未展开
                    Drawable down = getResources().getDrawable(R.drawable.downgray_arrow);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    textView.setCompoundDrawables(uncheck, null, down, null); // 设置右侧图片
                }
                lay.addView(v);
                return lay;
            }

            TextView getTextView() {
                //文本视图
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(//定义Layout布局
                        ViewGroup.LayoutParams.MATCH_PARENT, 64);
                TextView textView = new TextView(CustomExpandListActivity.this);
                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER_VERTICAL);//垂直居中
                textView.setPadding(36, 0, 0, 0);//设置填充距离
                textView.setTextSize(20);//设置文本大小
                textView.setTextColor(Color.BLACK);//设置文本颜色
                return textView;
            }

            // Ids are positions, so they stay stable only while mArrayList is unchanged.
            public boolean hasStableIds() {
                return true;
            }

            public boolean isChildSelectable(int arg0, int arg1) {
                return true;
            }
        };
        // The adapter is set again on every setView call, so each album reload replaces the
        // earlier adapter.
        expandableListView = (ExpandableListView) findViewById(R.id.province);
        expandableListView.setAdapter(mAdapter);

        //去掉默认展开指示符，这里要使用到setGroupIndicator()方法
        expandableListView.setGroupIndicator(null);

        //折叠后发生的事件
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {}
        });

        //展开后发生的事件
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Collapsing every other group keeps only one open, which the shared child list
            // depends on; with 4 groups and group 2 opened, groups 0, 1 and 3 collapse.
            public void onGroupExpand(int groupPosition) {
                int groupCount = expandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i); // 折叠其他项目
                    }
                }
            }
        });

        // 未展开时先加载剧集，加载完成后再展开
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A closed group consumes the click (returns true) and opens only after
                // getEpisode's response arrives; an open group returns false so the default click
                // collapses it.
                if(!parent.isGroupExpanded(groupPosition)){
                    getEpisode(mArrayList.get(groupPosition).id, groupPosition);
                    return  true;
                }
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Plays the episode at childPosition from the shared list, which belongs to the
                // group expanded last.
                playvideo(mArrayListAlbum.get(childPosition).id, "cartoon");


                return false;
            }
        });


    }

    /**
     * Initialises the cache and both lists before any request can fill them, then picks the
     * category source from the intent.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main22);
        mCache = ACache.get(this);
        mArrayList = new ArrayList<CartoonVo>();
        mArrayListAlbum = new ArrayList<AlbumItem>();

        Intent intent = getIntent();
        // With a category extra its albums load directly; otherwise the TabFragment flag routes
        // through the radio collection; with neither, the list stays empty.
        if (intent.getSerializableExtra("categoryitem") != null) {
            categoryItem = (CategoryItem) intent.getSerializableExtra("categoryitem");
            title = categoryItem.name;
            setTitle(categoryItem.name);
            loadData();
        } else if (getIntent() != null && getIntent().getBooleanExtra("TabFragment", false)) {
            // Uses the collection cached under this key when present, which avoids the network
            // request.
            String result = mCache.getAsString("RadioStationActivityloadCategoryData");
            if (Tools.isNotEmpty(result)) {
                parseJsonArray(result);
            } else {
                CustomAsyncTask customAsyncTask = new CustomAsyncTask(this, new IAsyncTask() {
                    @Override
                    public ResponseResult doInbackground(Activity activity) {
                        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();

                        if (user == null) {
                            user = Tools.restoreLeUser();
                        }
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("sno", user.sno);
                        params.put("key", "YOUR_API_KEY");
                        String url = HttpUtils.API_URL + "/api/2.0/catalog/radio/collection";
                        ResponseResult rr = HttpUtils.startRequest(url, params, "GET");
                        return rr;
                    }

                    @Override
                    public void onRecieveData(Activity activity, ResponseResult responseResult) {
                        if (responseResult.isSuccess()) {

                            if (Tools.isNotEmpty(responseResult.data)) {
                                mCache.remove("RadioStationActivityloadCategoryData");
                                // The response is cached with a lifetime of 60 * 60 * 48 = 172800
                                // seconds, 48 hours, and then parsed the same way as a cached
                                // value.
                                mCache.put("RadioStationActivityloadCategoryData", responseResult.data, 60 * 60 * 48);
                                parseJsonArray(responseResult.data);

                            }

                        }
                    }
                });
                customAsyncTask.execute();
            }

        }
    }
}
