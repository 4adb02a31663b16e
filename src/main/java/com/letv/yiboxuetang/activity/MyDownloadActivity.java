/*
 * Shows the user's downloaded items in a paged list, lets the user select rows and delete them on
 * the server, and pushes a finished item to the device for playback. onCreate builds the views,
 * wires the listeners, requests the first page and then registers for device events through
 * SocketThreadManager or ImHelper, chosen by LeConfig.marker. Every successful network reply,
 * whether a list page, a delete or a device op, arrives in the single onSuccess callback, which
 * tells them apart by bean type or by request URL. isMore and page decide whether a page replaces
 * or extends the list. carIdList carries the current selection into the delete request, and
 * isPushToPlay decides whether a device-op reply shows the push toast.
 */
package com.letv.yiboxuetang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.base.RecyclerBaseAdapter;
import com.letv.yiboxuetang.adapter.base.interf.rv_adapter.OnRecyclerItemListener;
import com.letv.yiboxuetang.adapter.mydownload.DownloadListAdapter;
import com.letv.yiboxuetang.bean.mydownload.MyDownloadBean;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.net.okhttp.BaseBean;
import com.letv.yiboxuetang.model.net.okhttp.FailureBean;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpUIUpdataListener;
import com.letv.yiboxuetang.presenter.okhttp.OKHttpRequestPresenter;
import com.letv.yiboxuetang.receiver.Communication;
import com.letv.yiboxuetang.receiver.ReceiverFactory;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ToastUtil;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.util.gyh_utils.ArshowContextUtil;
import com.letv.yiboxuetang.util.gyh_utils.ArshowDialogUtils;
import com.letv.yiboxuetang.util.gyh_utils.SplitStringUtils;
import com.letv.yiboxuetang.widget.itemdecoration.LinearSpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 用来展示我的下载列表
 */
public class MyDownloadActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OKHttpUIUpdataListener<BaseBean>,
        Communication, RecyclerBaseAdapter.OnHolderNotifyRefreshListener, XRecyclerView.LoadingListener, ArshowDialogUtils.ArshowDialogListener, OnDataReceivedListener, DeviceStateListener, OnRecyclerItemListener {

    private SwipeRefreshLayout mRefreshLayout;
    private XRecyclerView rv_mydownload;
    private DownloadListAdapter downloadListAdapter;
    /**
     * False for a pull refresh and true for load more; requestData resets page to 1 when it is
     * false, and onSuccess replaces the list when false and appends when true.
     */
    private boolean isMore;
    private OKHttpRequestPresenter mOkHttpRequestModel;
    private LeUser user;
    /**
     * One-based page sent to the server; onSuccess advances it only when a reply brings at least
     * one row, so an empty page is asked for again on the next load more.
     */
    private int page = 1;
    /**
     * Toggled by the title's right text; while true, item clicks toggle selection instead of
     * pushing playback, and the bottom delete bar is shown.
     */
    private boolean isEdit;

    private TextView mTv_all_selected;
    private View rl_mydownload_bottom;
    /**
     * Flipped on every tap of the select-all button; tapping single rows does not change it, so
     * the next select-all tap may select or clear depending on its last value.
     */
    private boolean isSelectAll = false;
    /**
     * Comma-joined ids of the selected rows, rebuilt by ItemSelected; it is both the path suffix
     * of the delete request and the key onSuccess uses to recognise that reply.
     */
    private String carIdList;
    private TextView mTv_settleaccounts;
    private double onSelectedPrice;
    private double onSelectedPostage;
    private View mRl_settleaccounts_info;
    private View tv_delect;
    private TextView tv_shopcar_nodata;
    private View rl_shopcar_bottom;
    /**
     * Episode id of the first row removed by the last delete, read by delectNotifyDevice to tell
     * the device to cancel its cached copy.
     */
    private String e_id;
    private String idString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onInitView must run first: intListener attaches to views it looks up, and requestData
        // touches mRefreshLayout and rv_mydownload when it stops the indicators.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydownload);
        onInitView();
        intListener();
        initData();
        initSocket();
    }

    @Override
    protected void onDestroy() {
        // mImHelper is set only in the ImHelper branch of initSocket, so the null check covers the
        // socket-manager branch and a missing helper.
        if (mImHelper != null) {
            mImHelper.removeDataReceivedListener(this);
            mImHelper.removeDeviceStateListener(this);
        }
        super.onDestroy();
    }

    private void onInitView() {
        setTitle("我的下载");
        setRightTextColor(R.color.white_color);
        setRightText("编辑");
        device_view.setBlackColor();
        device_view.setVisibility(View.VISIBLE);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_mydownload);
        rv_mydownload = (XRecyclerView) findViewById(R.id.rv_mydownload);
        mTv_all_selected = (TextView) findViewById(R.id.tv_all_selected);
        rl_mydownload_bottom = findViewById(R.id.rl_mydownload_bottom);
        tv_delect = findViewById(R.id.tv_delect);

        mRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Pull-down is handled by the surrounding SwipeRefreshLayout, so the XRecyclerView only
        // supplies the load-more footer that calls onLoadMore.
        rv_mydownload.setPullRefreshEnabled(false);
        rv_mydownload.addItemDecoration(new LinearSpacesItemDecoration(ArshowContextUtil.dp2px(1)));
        rv_mydownload.setLoadingListener(this);
        rv_mydownload.setLoadingMoreEnabled(true);
        rv_mydownload.setLoadingMoreProgressStyle(2);
        rv_mydownload.setLayoutManager(linearLayoutManager);
        downloadListAdapter = new DownloadListAdapter();
        downloadListAdapter.setOnHolderNotifyRefreshListener(this);
        downloadListAdapter.setOnItemClickListener(this);
        rv_mydownload.setAdapter(downloadListAdapter);

    }

    /**
     * 点击事件
     */
    private void intListener() {
        tv_delect.setOnClickListener(this);
        mTv_all_selected.setOnClickListener(this);

        this.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode is always allowed; entering it needs at least one row,
                // otherwise a toast asks the user to download something first.
                if (isEdit || downloadListAdapter.getDatas().size() > 0) {
                    isEdit = !isEdit;
                    setRightText(isEdit ? "取消" : "编辑");
                    setEditWay(isEdit);
                } else {
                    ToastUtil.toast("您还没有任何哦,先去下载吧");
                }
            }
        });
        /**
         * 点击设备图标进入设备属性
         */
        device_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A logged-in user opens the device property screen; otherwise the login screen is
                // opened with SINGLE_TOP so an existing top instance is reused.
                if (LeConfig.isLogin) {
                    intent.setClass(MyDownloadActivity.this, DevicePropertyActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(MyDownloadActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The presenter must exist before requestData, which sends through it; replies come back
        // to this activity's onSuccess, onFailure and onError.
        mOkHttpRequestModel = new OKHttpRequestPresenter(this);
        requestData();

    }

    /**
     * 请求数据
     */
    private void requestData() {
        MyDownloadBean bean = new MyDownloadBean();
        Map<String, String> map = new HashMap<>();
        // Falls back to the stored user when the app holds none in memory.
        user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user == null) {
            user = Tools.restoreLeUser();
        }
        // With no sno nothing is requested, and the refresh spinner and load-more footer are stopped.
        if (TextUtils.isEmpty(user.sno)) {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
            rv_mydownload.loadMoreComplete();
            return;
        }
        // Example: a pull refresh resets page to 1; a reply with 10 rows advances it to 2, and the
        // next load more asks for page 2 and appends its rows.
        if (!isMore) {
            page = 1;
        }
        map.put("sno", user.sno);
        map.put("key", "YOUR_API_KEY");
        map.put("page", page + "");
        mOkHttpRequestModel.okHttpGet(HttpUtils.HOST_API + "/api/2.0/member/downloaded", map, bean);
    }

    @Override
    public void onSuccess(BaseBean object, int id) {
        // Every reply stops the refresh spinner and the load-more footer before the result is
        // handled, so neither stays spinning whatever the reply is.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        rv_mydownload.loadMoreComplete();
        if (object instanceof MyDownloadBean) {
            List<MyDownloadBean.MyDownloadInfo.DataBean> data = ((MyDownloadBean.MyDownloadInfo) ((MyDownloadBean) object).getData()).getData();
            if (!isMore) {
                downloadListAdapter.refreshData(data);
            } else {
                downloadListAdapter.addDatas(data);
            }
            // page only moves on non-empty pages, so reaching the end does not skip a page number.
            if (data != null && data.size() > 0) {
                page++;
            }
        } else if ((HttpUtils.HOST_API + "/api/2.0/member/downloaded/" + carIdList).equals(object.getRequestUrl())) {
            // delectListData must run before delectNotifyDevice, because it sets the e_id that the
            // device notification sends.
            delectListData();
            ToastUtil.toast("删除成功");
            delectNotifyDevice();//通知硬件删除缓存
        } else if ((HttpUtils.API_URL + "/api/2.0/device/op").equals(object.getRequestUrl())) {
            if (isPushToPlay){
                ToastUtil.toast("已推送到播放");
            }
        } else if ((HttpUtils.HOST_API + "/api/2.0/device/op").equals(object.getRequestUrl())) {

        }
    }

    @Override
    public void onFailure(FailureBean failureBean) {

        // Only the indicators are stopped; the list and page stay as they were, so the next
        // refresh or load more repeats the same request.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        rv_mydownload.loadMoreComplete();

    }

    @Override
    public void onError(Call call, Throwable e, int id) {

        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        rv_mydownload.loadMoreComplete();
    }

    @Override
    public void onRefresh() {

        // A pull refresh always restarts from page 1 and replaces the list.
        isMore = false;
        requestData();
    }

    @Override
    public void onLoadMore() {

        // Load more keeps page as advanced by the last non-empty reply and appends the result.
        isMore = true;
        requestData();
    }

    @Override
    public void startCommunicate(Context mContext, Intent intent) {

    }

    @Override
    public void onHolderNotifyRefresh(Object object) {

    }

    /**
     * 设置编辑状态
     *
     * @param isEdit
     */
    public void setEditWay(boolean isEdit) {
        // Shows or hides the delete bar and switches the adapter's edit flag, then redraws every
        // row.
        rl_mydownload_bottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        downloadListAdapter.setEdit(isEdit);
        downloadListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all_selected://全选
                // Only rows with status 30 or 20 take the new selection; others keep whatever they
                // had. Example: statuses 30, 10, 20 select the first and third rows, and
                // ItemSelected then joins their two ids.
                isSelectAll = !isSelectAll;
                List<MyDownloadBean.MyDownloadInfo.DataBean> datas = downloadListAdapter.getDatas();
                for (int i = 0; i < datas.size(); i++) {
                    MyDownloadBean.MyDownloadInfo.DataBean dataBean = datas.get(i);
                    if (dataBean.getStatusX() != 30 && dataBean.getStatusX() != 20) {
                        continue;
                    }
                    dataBean.setSelected(isSelectAll);
                }
                downloadListAdapter.notifyDataSetChanged();
                ItemSelected();
                break;
            case R.id.tv_delect://删除
                // An empty carIdList means no row is selected, so the confirm dialog is not shown;
                // a confirm calls onClickPositive.
                if (!TextUtils.isEmpty(carIdList)) {
                    ArshowDialogUtils.showDialog(this, "确定要删除吗？", this);
                } else {
                    ToastUtil.toast("请先选择，或没有可以下载的任务条件");
                }
                break;
        }
    }

    /**
     * 拼接选中项的id
     */
    public void ItemSelected() {
        // Cleared first so an empty selection leaves no stale ids behind.
        carIdList = null;
        StringBuffer stringBuffer = new StringBuffer();
        List<MyDownloadBean.MyDownloadInfo.DataBean> datas = downloadListAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            MyDownloadBean.MyDownloadInfo.DataBean dataBean = datas.get(i);
            if (dataBean.isSelected()) {
                stringBuffer.append(dataBean.getId());
                stringBuffer.append(",");
            }
        }
        // Example: rows with ids 5 and 9 selected give the buffer "5,9,", which is handed to
        // cutStringEnd with the separator.
        carIdList = SplitStringUtils.cutStringEnd(stringBuffer.toString(), ",");
    }

    @Override
    public void onClickNegative(DialogInterface dialog, int which) {

    }

    @Override
    public void onClickPositive(DialogInterface dialog, int which) {
        delectInfo();
    }

    private void delectInfo() {
        // Without a selection or an in-memory user the request is dropped silently, with no toast.
        if (TextUtils.isEmpty(carIdList)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("key", "YOUR_API_KEY");
        LeUser user_2 = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user_2 == null) {
            return;
        }
        map.put("sno", user_2.sno);
        // Cleared so that a device-op reply arriving before any new push does not show the push
        // toast.
        isPushToPlay = false;
        mOkHttpRequestModel.okHttpOther(HttpUtils.HOST_API + "/api/2.0/member/downloaded/" + carIdList, map, new BaseBean(), 100000);

    }


    /**
     * 删除数据
     */
    private void delectListData() {
        // Selected rows are gathered first and removed together with removeAll, which avoids
        // shifting indexes while looping.
        List<MyDownloadBean.MyDownloadInfo.DataBean> datas = downloadListAdapter.getDatas();
        List<MyDownloadBean.MyDownloadInfo.DataBean> removeeDatas = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelected()) {
                removeeDatas.add(datas.get(i));
            }
        }

        if (removeeDatas.size() > 0) {
            // Only the first removed row's e_id is kept, so the device receives a single cancel
            // per delete.
            e_id = removeeDatas.get(0).getE_id() + "";//拿到一个就行,删除缓存
        }
        datas.removeAll(removeeDatas);
        // Rebuilds carIdList so it no longer holds the deleted ids and the delete button stops
        // accepting them.
        ItemSelected();
        // When the list empties, edit mode is left and the title text reset, since there is
        // nothing left to select.
        if (datas.size() <= 0) {
            isEdit = false;
            setRightText(isEdit ? "取消" : "编辑");
            setEditWay(isEdit);
        }
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * 删除成功后通知设备删除该条下载缓存
     */
    private void delectNotifyDevice() {
        // Nothing is sent to the device when no row was removed.
        if (TextUtils.isEmpty(e_id)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sno", LeXiaoXiaoBanApp.getInstance().getUser_2().sno);
        map.put("key", "YOUR_API_KEY");
        map.put("act", "download");
        map.put("op", "cancel");
        map.put("id", e_id);
        isPushToPlay = false;
        mOkHttpRequestModel.okHttpGet(HttpUtils.HOST_API + "/api/2.0/device/op", map, new BaseBean());
    }


    /**
     * Set only when LeConfig.marker is not 2; onDestroy unregisters from it.
     */
    private ImHelper mImHelper;
    private ReceiverFactory mInstance;
    /**
     * True only between pushToServerPlay and the next delete or cancel request; onSuccess reads it
     * before showing the push toast.
     */
    private boolean isPushToPlay;

    @Override
    public void onItemClick(View v, Object object) {

        if (object instanceof MyDownloadBean.MyDownloadInfo.DataBean) {
            MyDownloadBean.MyDownloadInfo.DataBean dataBean = (MyDownloadBean.MyDownloadInfo.DataBean) object;
            boolean selected = dataBean.isSelected();
            // In edit mode only rows with status 30 or 20 can toggle; the clicked row's icon is
            // updated in place instead of redrawing the adapter, then the id list is rebuilt.
            if (isEdit) {
                int statusX = dataBean.getStatusX();
                if (statusX == 30 || statusX == 20) {

                } else {
                    ToastUtil.toast("下载未完成,请刷新或稍后重试");
                    return;
                }
                dataBean.setSelected(!selected);
                ((ImageView) v.findViewById(R.id.iv_shopcar_select_icon)).setImageResource(dataBean.isSelected() ? R.drawable.shopcar_select : R.drawable.shopcar_notselect);
                ItemSelected();
            } else {//进行播放
                int statusX = dataBean.getStatusX();
                // Outside edit mode only status 30 rows are pushed, and only if they carry an
                // episode.
                if (statusX == 30) {//完成
                    MyDownloadBean.MyDownloadInfo.DataBean.EpisodeBean episode = dataBean.getEpisode();
                    if (episode != null) {
                        pushToServerPlay(episode.getId(), episode.getAlbum().getCatalog());
                    }
                } else {
                    ToastUtil.toast("请下载完成后播放");
                }

            }
        }
    }

    /**
     * 向服务器推送播放
     */
    private void pushToServerPlay(int playId, String catalog) {
        Map<String, String> map = new HashMap<>();
        // Loads the user lazily when the shared field is still empty.
        if (mGlobalLeUser == null) {
            mGlobalLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        }
        map.put("sno", mGlobalLeUser.sno);
        map.put("key", "YOUR_API_KEY");
        map.put("act", "play");
        map.put("op", catalog);
        map.put("type", "cartoon");
        // The "im" mode is sent only when the ImHelper path is in use, matching the branch
        // initSocket takes.
        if (LeConfig.marker != 2) {
            map.put("mode", "im");
        }
        map.put("reference", "push");
        // A playId of -1 sends no id parameter.
        if (playId != -1) {
            map.put("id", String.valueOf(playId));
        }
        isPushToPlay = true;
        map.put("ptype", String.valueOf(LeConfig.PlayMode));//播放模式
        // Sent to API_URL, the host onSuccess matches to show the push toast.
        mOkHttpRequestModel.okHttpGet(HttpUtils.API_URL + "/api/2.0/device/op", map, new BaseBean());
    }

    @Override
    public void onPowerChanged(int power) {

    }

    @Override
    public void onCheckDeviceVersion(String version) {

    }

    @Override
    public void onUpgrade(int status) {

    }

    @Override
    public void onConnectionChanged(boolean is_connected) {

    }

    @Override
    public void onReceivedVoiceMessage(String msg) {

    }

    @Override
    public void onRemoteLogin() {
        // The event is handled on the UI thread because it changes device_view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device_view!=null){
                    device_view.setPlaying(false);
                }
            }
        });
    }

    @Override
    public void onDataReceived(String data) {

    }

    @Override
    public void onPlayMedia(final PlayState playState, MediaType mediaType, JSONObject payload) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any state other than Playing shows the device icon as not playing.
                if (playState.equals(PlayState.Playing)) {
                    device_view.setPlaying(true);
                } else {
                    device_view.setPlaying(false);
                }
            }
        });
    }

    @Override
    public void onNetWorkDisconn() {

    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPlayPrevFailed() {

    }

    /**
     * 初始化设备属性
     */
    private void initSocket() {
        // Marker 2 uses the socket manager; otherwise the ImHelper is used only when it exists and
        // is logged in, and it is asked once for the current video status with a small JSON
        // command.
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().setDataReceivedListener(this);
            SocketThreadManager.getInstance().setDeviceStateListener(this);
        } else {
            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
            if (mImHelper != null) {
                if (mImHelper.isLogin()) {
                    mImHelper.setOnDataReceivedListener(this);
                    mImHelper.setDeviceStateListener(this);
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("code", "app");
                        jsonObj.put("act", "videostatu");
                        mImHelper.send(jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
