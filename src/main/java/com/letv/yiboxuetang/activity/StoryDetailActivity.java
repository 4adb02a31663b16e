/*
 * Shows one album's detail screen and drives playback on a paired device. The album id and catalog
 * come from the launching intent. The album detail (fetched through CustomAsyncTask) fills the
 * header, cover and blurred background, and the episode list (fetched through
 * OKHttpRequestPresenter) fills the RecyclerView. Tapping an episode marks it as playing and
 * pushes a play command to the server for the device. Device messages arrive over the socket
 * manager when LeConfig.marker is 2 and over ImHelper otherwise, and together with local
 * broadcasts they keep the play indicator and the highlighted episode (shared in mList) up to
 * date.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.ReadAloudCatelogueAdapter;
import com.letv.yiboxuetang.adapter.StoryNumberListAdapter;
import com.letv.yiboxuetang.adapter.base.interf.rv_adapter.OnRecyclerItemListener;
import com.letv.yiboxuetang.bean.SpecialListBean;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.AlbumCollectionItem;
import com.letv.yiboxuetang.model.AlbumItem;
import com.letv.yiboxuetang.model.CartoonVo;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.PlaylistItem;
import com.letv.yiboxuetang.model.net.okhttp.BaseBean;
import com.letv.yiboxuetang.model.net.okhttp.FailureBean;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpUIUpdataListener;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.presenter.okhttp.OKHttpRequestPresenter;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.BlurTransformation;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.RoundedTransformation;
import com.letv.yiboxuetang.util.ToastUtil;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.visualizer.FrequencyDistributionBarView;
import com.letv.yiboxuetang.widget.CustomDetailDialog;
import com.letv.yiboxuetang.widget.CustomMarkingDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the listener for the episode adapter, the device channel callbacks, the
 * OKHttp presenter responses and its own click-injected views, so each of those callbacks lands in
 * a method below.
 */
@SuppressLint("ClickableViewAccessibility")
public class StoryDetailActivity extends BaseActivity implements View.OnClickListener, StoryNumberListAdapter.OnMenuClickListener,
        DeviceStateListener, OnDataReceivedListener, OKHttpUIUpdataListener, OnRecyclerItemListener {
    /**
     * Sent as the "key" parameter on every request this class builds.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Play-state visualizer; onPlayMedia, onNetWorkDisconn, onRemoteLogin and onResume switch it
     * on or off, and onDestroy cancels its timer.
     */
    @InjectView(id = R.id.device_stateview, click = false)
    private FrequencyDistributionBarView device_stateview;
    @InjectView(id = R.id.img_cover, click = false)
    private ImageView img_cover;

    @InjectView(id= R.id.rv_content,click = false)
    private RecyclerView rv_content;
    @InjectView(id = R.id.conver_blur_layout, click = false)
    private RelativeLayout mCoverBlurLayout;
    @InjectView(id = R.id.name, click = false)
    private TextView title;
    /**
     * content, sumhit, ctime and ageRange are copied from the album detail in updateDetail and
     * only read by showDetailsDialog; before that they hold their defaults (null or 0), which
     * string concatenation prints as-is.
     */
    private String content;

    /**
     * Starts as the intent's "catalog" extra, is replaced by the album's catalog in updateDetail,
     * and is handed to the episode adapter each time it changes.
     */
    private String catalog;

    private int sumhit;
    /**
     * 我的设备
     */
    @InjectView(id = R.id.mydevice_layout, click = true)
    private RelativeLayout mDeviceLayout;

    private String ageRange;

    private String coverUrl;

    private String ctime;

    @InjectView(id = R.id.tab2, click = false)
    private RadioButton mTab2;
    @InjectView(id = R.id.backs, click = true)
    private View back;

    /**
     * 评分
     */
    @InjectView(id = R.id.marking_img, click = true)
    private ImageView mMarkingImg;

    private RatingBar rb_baby_like, rb_education_sense, rb_distinct_fluency;
    private LeUser leUser;

    private com.letv.yiboxuetang.widget.CustomDetailDialog mCustomDetailDialog;

    private com.letv.yiboxuetang.widget.CustomMarkingDialog mMarkingDialog;

    private ImageLoader mImageLoader;

    /**
     * Optional "cartoon" extra; when it is present, its id and catalog are used instead of the
     * plain "id" and "catalog" extras.
     */
    CartoonVo mCartoonVo;
    /**
     * Filled only by requestData's success callback, which then calls updateDetail, so
     * updateDetail must not run before this is set.
     */
    private AlbumCollectionItem detailVo;
    private ImHelper mImHelper;
    public CompoundButton currentButtonView;
    private ReadAloudCatelogueAdapter readAloudCatelogueAdapter;
    /**
     * Created in initData with this activity as the listener, so its responses arrive in
     * onSuccess, onFailure and onError; pushToServerPlay and requestMarking use it without a null
     * check and depend on initData having run first.
     */
    private OKHttpRequestPresenter okHttpRequestModel;
    /**
     * -1 means no album id was supplied; requestData then skips the detail request and getEpisode
     * leaves out album_id.
     */
    private int id = -1;

    @Override
    public void OnClickTalk(int position, String catalog, String fitage, String title, String cover) {

    }

    @Override
    public void OnClickStoryList(int c_id, String cname, String catalog, String fitage,String title) {

    }

    @Override
    public void OnClickAddToList(int c_id, String cname, String catalog, String fitage, String title, String cover) {
        // Saves the episode into today's local playlist rather than sending anything to the
        // device.
        addToPlayList(c_id, cname, catalog, fitage, title, cover);
    }

    @Override
    public void OnClickDownload(int c_id, String cname, String catalog, String fitage, String cover) {
        // Code 1 selects the device-download branch of videoOP.
        videoOP(c_id, 1);
    }

    @Override
    public void OnClickFavorite(int c_id, String cname, String catalog, String fitage, String cover) {
        // Code 3 selects the favorite branch of videoOP.
        videoOP(c_id, 3);
    }

    @Override
    public void OnClickMore(int position, AlbumItem item, View v) {

    }

    public void onStoryListClicked(int cid) {
       // Sends the same play push that an item tap does, but does not change which list row is
       // highlighted.
       pushToServerPlay(cid);
    }

    /**
     * 增加到播单
     *
     * @param c_id
     * @param cname
     * @param catalog
     * @param fitage
     */
    private void addToPlayList(int c_id, String cname, String catalog,
                               String fitage, String keywords, String downloadurl) {
        // The playlist is kept in SharedPreferences under today's date as a JSON array. The new
        // item goes first and the cached items are appended after it, so the newest entry leads.
        // For example, if today's list holds episodes 5 and 7, adding 9 stores [9, 5, 7].
        PlaylistItem item = new PlaylistItem();
        item.EpisodeId = c_id;
        item.AddedTime = getDate();
        item.SubTitle = cname;
        // Order is parsed from the last argument, so a non-numeric string throws
        // NumberFormatException here before anything is stored.
        item.Order = Integer.parseInt(downloadurl);
        item.TimeRange = keywords;
        item.CollectionTitle = catalog;

        SharedPreferences sp = getSharedPreferences(
                "com.letv.xiaoxiaoban.playlist", Context.MODE_PRIVATE);
        // An empty string means nothing has been added today, so the list becomes just the new
        // item.
        String cachePaylistStr = sp.getString(getDate(), "");

        List<PlaylistItem> paylistItems = new ArrayList<PlaylistItem>();
        paylistItems.add(item);
        if (Tools.isNotEmpty(cachePaylistStr)) {
            List<PlaylistItem> cachePaylistItems = (List<PlaylistItem>) JsonSerializer.getInstance().deserialize(
                    cachePaylistStr, ArrayList.class, PlaylistItem.class);

            // Duplicates are detected by EpisodeId alone; a repeat add shows a toast and returns
            // without writing.
            if (isExists(cachePaylistItems, item)) {
                DateUtils.showToast(StoryDetailActivity.this, "已经加入过了!");
                return;
            }
            paylistItems.addAll(cachePaylistItems);
        }
        String paying = JsonSerializer.getInstance().serialize(paylistItems);
        sp.edit().putString(getDate(), paying).apply();
        DateUtils.showToast(StoryDetailActivity.this, "添加成功");
    }

    private void bindService() {
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
    private void getEpisode(boolean flag){
        // Requests the album's episodes with page_size 5000 so the whole list comes back in one
        // page. The response is parsed into SpecialListBean and handled in onSuccess, which stores
        // it in mList.
        Map<String,String> map=new HashMap<>();
        if (leUser == null) {
            leUser = Tools.restoreLeUser();
        }
        map.put("sno",leUser.sno);
        map.put("key", APP_KEY);
        if(id>=0){
            map.put("album_id",id+"");
        }
        map.put("page_size","5000");
        okHttpRequestModel.okHttpGet(HttpUtils.HOST_API+ "/api/2.0/catalog/episode",map,new SpecialListBean());
    }
    private void initData() {
        // The presenter must exist before getEpisode runs. The two requests are asynchronous, so
        // the detail and the episode list may arrive in either order.
        if (okHttpRequestModel == null) {
            okHttpRequestModel = new OKHttpRequestPresenter(this);
        }
        requestData();
        getEpisode(false);
    }

    private void initListener() {
        // Tapping the cover opens the album details dialog built from the fields filled in by
        // updateDetail.
        img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDetailsDialog();
            }
        });
    }

    private void initView() {
        rb_baby_like = (RatingBar) findViewById(R.id.rb_baby_like);
        rb_education_sense = (RatingBar) findViewById(R.id.rb_education_sense);
        rb_distinct_fluency = (RatingBar) findViewById(R.id.rb_distinct_fluency);
        // The adapter first gets the catalog from the cartoon extra or the intent, and
        // updateDetail later overwrites it with the album's catalog. Registering this activity as
        // the item listener routes row taps to onItemClick.
        readAloudCatelogueAdapter =new ReadAloudCatelogueAdapter();
        if(mCartoonVo!=null){
            readAloudCatelogueAdapter.setCateLog(mCartoonVo.catalog);
        }else{
            readAloudCatelogueAdapter.setCateLog(catalog);
        }
        readAloudCatelogueAdapter.setSwipeMenu(true);
        rv_content.setLayoutManager(new LinearLayoutManager(this));
        rv_content.setAdapter(readAloudCatelogueAdapter);
        readAloudCatelogueAdapter.setOnItemClickListener(this);
    }


    private void initialize() {
        // Must run before initView and initData, because they read mCartoonVo, catalog and id,
        // which are set here.
        leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        Intent intent = getIntent();
        mCartoonVo = (CartoonVo) intent.getSerializableExtra("cartoon");

        catalog = intent.getStringExtra("catalog");
        if (mCartoonVo != null) {
            id = mCartoonVo.id;
        }else{
            id = intent.getIntExtra("id",-1);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jdy.zaowanting.playstatu");
        intentFilter.addAction("state.changed.event");
        intentFilter.addAction("device.play.change.event");//监听播放位置改变
        // The receiver registered here is unregistered in onDestroy; onReceive acts only on the
        // state.changed.event and device.play.change.event actions.
        registerReceiver(mReceiver, intentFilter);
    }

    private boolean isExists(List<PlaylistItem> cachePaylistItems,
                             PlaylistItem item) {
        // Linear scan matching on EpisodeId only; a list that Tools.isNotEmpty reports as empty
        // yields false.
        if (Tools.isNotEmpty(cachePaylistItems)) {
            for (PlaylistItem item1 : cachePaylistItems) {
                if (item1.EpisodeId == item.EpisodeId) {
                    return true;
                }
            }
        }
        return false;
    }

    private int mbanner_id;

    private void playvideo(final int sid, final String catalog) {
        // Builds the device "play" command on a background task. On failure it sets
        // LeConfig.isDeviceConnect to false, which onResume later reads to turn off the play
        // indicator.
        final CustomAsyncTask doInBackground = new CustomAsyncTask(this,
                new IAsyncTask() {

                    @Override
                    public ResponseResult doInbackground(Activity context) {

                        Map map =new HashMap<>();
                        map.put("sno", mGlobalLeUser.sno);
                        map.put("key", APP_KEY);
                        map.put("act", "play");
                        map.put("op", "cartoon");
                        map.put("type", "cartoon");
                        // The extra mode "im" is sent only when the IM channel is in use, that is,
                        // when marker is not 2 (marker 2 selects the socket channel in onCreate).
                        if (LeConfig.marker != 2) {
                            map.put("mode", "im");
                        }
                        // A banner id of 0 or more tags the request as coming from a banner and
                        // sends that id; otherwise the reference is "push".
                        if (mbanner_id >= 0) {
                            map.put("reference", "banner");
                            map.put("banner_id", mbanner_id);
                        } else
                            map.put("reference", "push");

                        if (sid != -1) {
                            map.put("id", String.valueOf(sid));
                        }
                        map.put("ptype", String.valueOf(LeConfig.PlayMode));
                        return HttpUtils.startRequest(HttpUtils.API_URL+"/api/2.0/device/op", map, "GET");
                    }

                    @Override
                    public void onRecieveData(Activity context, ResponseResult result) {
                        if (result.isSuccess()) {
                            DateUtils.showToast(StoryDetailActivity.this, "已推送到设备播放");
                        }else{
                            LeConfig.isDeviceConnect = false;
                            DateUtils.showToast(StoryDetailActivity.this, "设备不在线");
                        }
                    }
                });
        doInBackground.execute();

    }

    private void pushToServerPlay(int id) {
        // Same parameters as playvideo, except that the reference is always "push" and the request
        // goes through the OKHttp presenter. onSuccess recognises the reply by its device/op URL
        // and shows the pushed-to-device toast. An id of -1 leaves out the id parameter.
        Map<String, String> map = new HashMap<>();
        if (mGlobalLeUser == null) {
            mGlobalLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        }
        map.put("sno", mGlobalLeUser.sno);
        map.put("key", APP_KEY);
        map.put("act", "play");
        map.put("op", "cartoon");
        map.put("type", "cartoon");
        if (LeConfig.marker != 2) {
            map.put("mode", "im");
        }
        map.put("reference", "push");

        if (id != -1) {
            map.put("id", String.valueOf(id));
        }
        map.put("ptype", String.valueOf(LeConfig.PlayMode));
        okHttpRequestModel.okHttpGet(HttpUtils.API_URL + "/api/2.0/device/op", map, new BaseBean());
    }

    private void requestData() {
        // The loading indicator is shown even when id is -1; in that case it is dismissed only by
        // the episode-list response or by onError/onFailure.
        showloading("加载中..");
        if(id<=-1){
            return;
        }
        CustomAsyncTask doinback = new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity context) {
                Map<String, String> params = new HashMap<>();
                if (leUser == null) {
                    leUser = Tools.restoreLeUser();
                }
                params.put("sno", leUser.sno);
                params.put("key", APP_KEY);
                return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/album/" + id, params, "GET");
            }

            @Override
            public void onRecieveData(Activity context, ResponseResult result) {
                dismissLoading();
                // A successful reply with data is parsed into the album detail and shown. A failed
                // reply with data shows that data as a toast. An empty reply only dismisses the
                // loading indicator.
                if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                    detailVo = JsonSerializer.getInstance().deserialize(result.data, AlbumCollectionItem.class);
                    updateDetail();
                } else if (Tools.isNotNullStr(result.data)) {
                    toastShow(result.data.toString());
                }
            }
        });
        doinback.execute();
    }
    private void sendDeviceDownloadMsg(String cid, String cname, AlbumItem item, String downloadurl) {
    }
    private void showDetailsDialog() {
        // Each line of text is a resource or literal label followed by the stored value. In the
        // synopsis, style a covers the first four characters (the label) and style b runs from the
        // colon to the end.
        Spannable ctimeSpan = new SpannableString(getString(R.string.detail_updatetime) + ctime);
        Spannable ageRangeSpan = new SpannableString(getString(R.string.detail_age) + ageRange);
        String absStr = "故事简介:" + content;
        Spannable contentSpan = new SpannableString(absStr);
        contentSpan.setSpan(new TextAppearanceSpan(this, R.style.stylea), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSpan.setSpan(new TextAppearanceSpan(this, R.style.styleb), 4,
                absStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ctimeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        ctimeSpan.setSpan(sizeSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
        ctimeSpan.setSpan(foregroundColorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ageRangeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(16, true);
        ageRangeSpan.setSpan(sizeSpan1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.rgb(0, 0, 0));
        ageRangeSpan.setSpan(foregroundColorSpan1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ctimeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(16, true);
        ctimeSpan.setSpan(sizeSpan2, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.rgb(0, 0, 0));
        ctimeSpan.setSpan(foregroundColorSpan2, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ageRangeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan3 = new AbsoluteSizeSpan(16, true);
        ageRangeSpan.setSpan(sizeSpan3, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.rgb(0, 0, 0));
        ageRangeSpan.setSpan(foregroundColorSpan3, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomDetailDialog.Builder builder = new CustomDetailDialog.Builder(
                this);
        builder.setTitle("详情")
                .setFitAges(ageRangeSpan.toString())
                .setPlayTimes("播放次数: " + sumhit + getString(R.string.detail_number))
                .setUpdateTime(ctimeSpan.toString()).setStoryAbs(contentSpan.toString())
                .setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Any dialog already on screen is dismissed before it is replaced, so repeated cover taps
        // do not stack dialogs.
        if (mCustomDetailDialog != null) {
            mCustomDetailDialog.dismiss();
        }
        mCustomDetailDialog = builder.create();
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing())
            mCustomDetailDialog.show();
    }

    private void showMarkingDialog() {
        // Any earlier marking dialog is dismissed first, so only one is ever open.
        if (mMarkingDialog != null) {
            mMarkingDialog.dismiss();
        }

        final CustomMarkingDialog.Builder customBuilder = new CustomMarkingDialog.Builder(
                this);
        customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("评分", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The first mark is weighted 0.8 and every later mark 0.6. For example, marks {5,
                // 4, 3} give 5×0.8 + 4×0.6 + 3×0.6, about 8.2. When no marks are returned, the
                // score sent is "0.0".
                double fenshu = 0;
                float[] fens = customBuilder.getMarkValue();
                if (fens != null) {
                    for (int i = 0; i < fens.length; i++) {
                        if (i == 0) {
                            fenshu += fens[i] * 0.8;
                        } else {
                            fenshu += fens[i] * 0.6;
                        }
                    }
                }
                // The score goes out as the decimal string form of the double, and onSuccess
                // thanks the user when the score URL matches.
                requestMarking("" + fenshu);
                dialog.dismiss();
            }
        });
        mMarkingDialog = customBuilder.create();
        if (!isFinishing())
            mMarkingDialog.show();
    }

    /**
     * 设备下载(code=1)或收藏(code=3)
     *
     * @param id
     * @param code
     */
    private void videoOP(final int id, final int code) {
        // Code 1 sends a GET device-op "download start" command; code 3 sends a POST favorite with
        // category Album and the album id as foreign_id. Any other code produces no request and
        // passes null to the callback, which is why onRecieveData checks for null. Feedback about
        // the download queue is shown from onDataReceived when a downloadsize message arrives.
        final CustomAsyncTask doInBackground = new CustomAsyncTask(this,
                new IAsyncTask() {

                    @Override
                    public ResponseResult doInbackground(Activity contex) {
                        // Prefers the user held by the application and falls back to the restored
                        // one.
                        LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
                        if (leUser == null) {
                            leUser = Tools.restoreLeUser();
                        }
                        if (code == 1) {
                            Map map =new HashMap<>();
                            map.put("sno",leUser.sno);
                            map.put("act","download");
                            map.put("op","start");
                            if (LeConfig.marker != 2) {
                                map.put("mode","im");
                            }
                            if (id != -1) {
                                map.put("id", String.valueOf(id));
                            }
                            map.put("key", APP_KEY);
                            return HttpUtils.startRequest(HttpUtils.API_URL+"/api/2.0/device/op", map,
                                    "GET");
                        }else if(code == 3){
                            Map map =new HashMap<>();
                            map.put("sno",leUser.sno);
                            map.put("category","Album");
                            map.put("key", APP_KEY);
                            map.put("foreign_id",id);
                            return HttpUtils.startRequest(HttpUtils.API_URL+"/api/2.0/member/favorite", map, "POST");
                        }

                        return null;
                    }

                    @Override
                    public void onRecieveData(Activity context, ResponseResult result) {
                        if (result != null && result.isSuccess()) {
                            if(code == 1){

                            }else{

                            }

                        }
                    }
                });
        doInBackground.execute();
    }

    /**
     * 获取分类
     *
     * @return
     */
    public String getCatalog() {
        return catalog;
    }

    @Override
    public void onCheckDeviceVersion(String version) {
    }

    @Override
    public void onClick(View v) {
        // Only views injected with click = true reach this method, so the back arrow, the device
        // entry and the rating icon are the only cases.
        switch (v.getId()){
            case R.id.backs:
                finish();
                break;
            case R.id.mydevice_layout:
                startActivity(new Intent(this, DevicePropertyActivity.class));
                break;
            case R.id.marking_img:
                showMarkingDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionChanged(boolean b) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initialize supplies id and catalog, initView builds the adapter that
        // the responses refresh, and initData then starts the requests. Device listeners go on the
        // socket manager when marker is 2, otherwise on the IM helper; the IM path also requires a
        // logged-in session and asks for the current video status.
        setContentView(R.layout.storydetail_layout);
        hideTitleView();
        bindService();
        initialize();
        initListener();
        initView();
        initData();
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().setDataReceivedListener(this);
            SocketThreadManager.getInstance().setDeviceStateListener(this);
        } else {
            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
            if (null != mImHelper && mImHelper.isLogin()) {
                mImHelper.setOnDataReceivedListener(this);
                mImHelper.setDeviceStateListener(this);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "app");
                    jsonObject.put("act", "videostatu");
                    mImHelper.send(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onDataReceived(final String data) {
        // These callbacks can arrive off the main thread, so handling is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Tools.isNotEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        if (Tools.isNotEmpty(jsonObject) && !jsonObject.isNull("code") && !jsonObject.isNull("act")) {
                            // Handles only the device's downloadsize reply. Its "data" field is
                            // itself a JSON string, which is why it is parsed a second time.
                            if (jsonObject.getString("code").contains("device") && jsonObject.getString("act").contains("downloadsize")) {
                                if (!jsonObject.isNull("data")) {
                                    JSONObject out = new JSONObject(jsonObject.getString("data"));
                                    // A reported size above 9 means the queue is full: size 10
                                    // shows the limit toast, while size 9 shows the queued toast.
                                    if (out.getInt("size") > 9) {
                                        toastShow("已达下载数上限，请稍候再试!");
                                    } else {
                                        toastShow("已加入下载队列");
                                    }
                                }
                            } else if (Tools.isNotEmpty(jsonObject.getString("act"))) {
                                if (jsonObject.getString("act").contains("Device_APP_Connection_Switched")) {

                                } else {

                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: it stops the visualizer timer, removes the listeners from whichever
        // channel marker selected, and unregisters the broadcast receiver registered in
        // initialize.
        super.onDestroy();
        if (device_stateview != null) {
            device_stateview.cancelTimer();
        }
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().removeDataReceivedListener(this);
            SocketThreadManager.getInstance().removeDeviceStateListener(this);
        } else {
            if (null != mImHelper) {
                if (mImHelper.isLogin()) {
                    mImHelper.removeDataReceivedListener(this);
                    mImHelper.removeDeviceStateListener(this);
                }
            }
        }
        // 解除注册广播
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onError(Call call, Throwable throwable, int id) {
        // Any presenter transport error clears the loading indicator and shows a generic network
        // toast.
        dismissLoading();
        toastShow("网络异常，请稍后重试");
    }

    @Override
    public void onFailure(FailureBean failureBean) {
        dismissLoading();
    }

    @Override
    public void onItemClick(View v, Object t) {
        if(t instanceof SpecialListBean.SpecialListData.ListData){
            SpecialListBean.SpecialListData.ListData data = (SpecialListBean.SpecialListData.ListData) t;
            // Marks as playing only the row whose id matches the tapped item, refreshes the list,
            // then pushes a play command for that episode.
            for(int i = 0;i<mList.size();i++){
                mList.get(i).setIs_play(data.getId() == mList.get(i).getId());
                readAloudCatelogueAdapter.notifyDataSetChanged();
            }
            pushToServerPlay(data.getId());
        }

    }

    @Override
    public void onNetWorkDisconn() {
        // Losing the network turns off the playing indicator.
        if (device_stateview != null) {
            device_stateview.setPlaying(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPlayMedia(final PlayState playState, MediaType mediaType,
                            JSONObject jsonObject) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Every state other than Playing, including pause and stop, turns the indicator
                // off.
                if (playState.equals(PlayState.Playing)) {
                    device_stateview.setPlaying(true);
                } else {
                    device_stateview.setPlaying(false);
                }
            }
        });
    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPlayPrevFailed() {

    }

    @Override
    public void onPowerChanged(int power) {

    }

    @Override
    public void onReceivedVoiceMessage(String s) {

    }

    @Override
    public void onRemoteLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Being logged in elsewhere turns off the playing indicator.
                if (device_stateview != null) {
                    device_stateview.setPlaying(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // If an earlier push marked the device offline, the indicator is turned off before any
        // status reply arrives.
        if(!LeConfig.isDeviceConnect){
            if (device_stateview != null) {
                device_stateview.setPlaying(false);
            }
        }
        // Asks the active channel for fresh status: the socket gets code 202 with videostatu, and
        // IM (only when logged in) gets machineinfo.
        if (LeConfig.marker == 2) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 202);
                jsonObject.put("act", "videostatu");
                SocketThreadManager.getInstance().send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (null != mImHelper) {
                if (mImHelper.isLogin()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "app");
                        jsonObject.put("act", "machineinfo");
                        mImHelper.send(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        super.onResume();
    }

    @Override
    public void onSuccess(Object result, int requestId) {
        // Reads the last played position from the user preferences. orderid is 1-based and
        // parentid is the album it belongs to.
        SharedPreferences sp = getSharedPreferences(
                "com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);
        int orderId = sp.getInt("orderid", -1);
        int parentId = sp.getInt("parentid",-1);
        if(result instanceof SpecialListBean){
            mList = ((SpecialListBean.SpecialListData)((SpecialListBean) result).getData()).getData();
            if(mList!=null&&!mList.isEmpty()) {
                boolean b = false;
                // A row is highlighted only when the list belongs to parentId's album and orderId
                // is within 1..size. For example, with 10 episodes and orderId 3, index 2 is
                // marked. A different album or an orderId of 0 or 11 leaves every row unmarked.
                if (mList.get(0).getAlbum_id() == parentId) {
                    b = true;
                }
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setIs_play(false);
                    if (b && orderId >= 1 && orderId <= mList.size()) {
                        mList.get(orderId - 1).setIs_play(true);
                    }
                }

            }
            readAloudCatelogueAdapter.refreshData(mList);
            dismissLoading();
        }else{
            // Every other response is treated as a BaseBean and told apart by the exact request
            // URL. The two comparisons must match the URLs built in pushToServerPlay and
            // requestMarking.
            BaseBean baseBean = (BaseBean) result;
            if((HttpUtils.API_URL + "/api/2.0/device/op").equals(baseBean.getRequestUrl())){
                ToastUtil.toast("已推送到设备播放");
            }else if((HttpUtils.HOST_API + "/api/2.0/catalog/album/" + id + "/score").equals(baseBean.getRequestUrl())){
                toastShow("感谢您的评分!");
            }
        }

    }

    /**
     * Episodes from the latest episode-list response; it is null until that arrives and is shared
     * by onItemClick, onSuccess and the receiver.
     */
    private List<SpecialListBean.SpecialListData.ListData> mList;
    @Override
    public void onUpgrade(int upgrade) {

    }

    public void requestMarking(final String scores) {
        // Posts to the album's score URL, which includes the current id; onSuccess compares
        // against the same string, so the two must change together.
        Map<String,String> map =new HashMap<>();
        map.put("sno",leUser.sno);
        map.put("key",APP_KEY);
        map.put("score",scores);
        okHttpRequestModel.okhHttpPost(HttpUtils.HOST_API + "/api/2.0/catalog/album/" +id +"/score",map,new BaseBean());
    }

    /**
     * 数据展示
     */
    protected void updateDetail() {
        // Copies the album fields used by the details dialog and gives the adapter the album's
        // catalog. It then loads the cover with rounded corners (16, 16), falling back to
        // ImageLoader if Picasso fails, and sets a blurred (radius 20) screenshot as the header
        // background.
        title.setText(detailVo.getName());
        content = detailVo.getDescription();
        sumhit = detailVo.getPlay_count();
        ctime = detailVo.getCreated_at();
        ageRange = detailVo.getAge_interval();
        coverUrl = detailVo.getCover();
        catalog = detailVo.getCatalog();
        String screenshot = detailVo.getScreenshot();
        readAloudCatelogueAdapter.setCateLog(catalog);
        if (Tools.isNotEmpty(coverUrl)) {
            Picasso.with(getApplicationContext())
                    .load(coverUrl)
                    .placeholder(getResources().getDrawable(R.drawable.default_cover))
                    .error(getResources().getDrawable(R.drawable.default_cover))
                    .transform(new RoundedTransformation(16, 16))
                    .into(img_cover,
                            new com.squareup.picasso.Callback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Picasso 加载失败时改用 ImageLoader
                                    if (mImageLoader == null) {
                                        mImageLoader = new ImageLoader(StoryDetailActivity.this);
                                    }
                                    mImageLoader.DisplayImage(coverUrl, img_cover, false);
                                }

                            });
        }

        if (Tools.isNotEmpty(screenshot)) {
            Target target = new Target() {
                @Override
                public void onBitmapFailed(Drawable d) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
                    mCoverBlurLayout.setBackgroundDrawable(new BitmapDrawable(bm));
                }

                @Override
                public void onPrepareLoad(Drawable arg0) {
                }
            };

            Picasso.with(this)
                    .load(screenshot)
                    .transform(new BlurTransformation(20)).into(target);
            // 保持对 Target 的强引用，避免加载完成前被回收
            mCoverBlurLayout.setTag(target);
        }
    }

    /**
     * 广播接收者
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // state.changed.event ignores any PlayState ordinal outside PlayState.values(),
            // including the -1 used when the extra is missing. device.play.change.event repeats
            // the highlight rule from onSuccess, using the orderid and parentid carried by the
            // intent.
            String action = intent.getAction();
            if (action.equals("com.jdy.zaowanting.playstatu")) {
            } else if (action.equals("state.changed.event")) {
                int extra = intent.getIntExtra("PlayState", -1);
                PlayState[] states = PlayState.values();
                if (extra < 0 || extra >= states.length) {
                    return;
                }
                PlayState currentPlayState = states[extra];
                if (currentPlayState.equals(PlayState.Pause) || currentPlayState.equals(PlayState.Stop)) {

                } else if (currentPlayState.equals(PlayState.Playing)) {

                }
            } else if (action.equals("device.play.change.event")) {
                int orderid = intent.getIntExtra("orderid", -1);
                int parentid = intent.getIntExtra("parentid",-1);
                if(mList!=null&&!mList.isEmpty()){
                    boolean b = false;
                    if(mList.get(0).getAlbum_id() == parentid){
                        b = true;
                    }
                    for(int i = 0;i<mList.size();i++){
                        mList.get(i).setIs_play(false);
                        if(b&&orderid>=1&&orderid<=mList.size())
                            mList.get(orderid-1).setIs_play(true);
                    }
                }
                // The adapter is notified even when mList is null or empty, so any earlier rows
                // are redrawn as well.
                readAloudCatelogueAdapter.notifyDataSetChanged();
            }
        }
    };


}
