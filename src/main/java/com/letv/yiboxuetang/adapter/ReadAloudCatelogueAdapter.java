/*
 * Shows a list of read-aloud lessons. Each row has the lesson number, the album name with its
 * length, a description, favorite and playlist icons, and a swipe menu with three actions that
 * call the server. Each holder owns an OKHttpRequestPresenter and receives its own callbacks.
 * onSuccess and onFailure tell requests apart by comparing the request URL with the endpoint
 * strings used when sending. bindHolder stores the row's bean in listData, and both the click
 * handlers and the callbacks read it and flip its flags, so a row must be bound before its menu is
 * used.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.base.RecyclerBaseAdapter;
import com.letv.yiboxuetang.adapter.holder.base.RecyclerBaseHolder;
import com.letv.yiboxuetang.bean.SpecialListBean;
import com.letv.yiboxuetang.model.net.okhttp.BaseBean;
import com.letv.yiboxuetang.model.net.okhttp.FailureBean;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpUIUpdataListener;
import com.letv.yiboxuetang.presenter.okhttp.OKHttpRequestPresenter;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ReadAloudCatelogueAdapter extends RecyclerBaseAdapter {

    /**
     * Category sent as "category" with favorite requests when it is not empty; set by setCateLog
     * and read through getCateLog at click time.
     */
    private String cateLog;
    /**
     * When true, rows show the more button that opens the swipe menu; setSwipeMenu changes it and
     * rebinds every visible row.
     */
    private boolean swipeMenu;

    @Override
    public Object createViewHolder(View rootView, Context context, int layoutId) {
        // Passes this adapter so the holder can read cateLog and swipeMenu from it.
        return new ReadAloudCatelogueHolder(rootView, context, this);
    }

    /**
     * @return the cateLog
     */
    public String getCateLog() {
        return cateLog;
    }

    /**
     * layoutId
     *
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_readaloud_catelogue;
    }

    /**
     * One row: binds a ListData bean, handles the more button and the three menu items, and
     * listens for the results of its own requests.
     */
    public class ReadAloudCatelogueHolder extends RecyclerBaseHolder implements View.OnClickListener, OKHttpUIUpdataListener {

        private final TextView tv_content;
        private final TextView tv_number;
        private final TextView tv_description;
        private final ImageView iv_like;
        private final TextView tv_audition;
        private final TextView tv_more;
        private final ImageView iv_play;
        private final SwipeMenuLayout sml_readaloud;
        private final View menu_playlist;
        private final View menu_like;
        private final View menu_download;
        private final ReadAloudCatelogueAdapter readAloudCatelogueAdapter;
        private final OKHttpRequestPresenter okHttpRequestModel;
        /**
         * Bean of the row currently bound; null until bindHolder sees a ListData, and replaced
         * each time the holder is reused for another position.
         */
        private SpecialListBean.SpecialListData.ListData listData;

        public ReadAloudCatelogueHolder(View rootView, Context context, RecyclerView.Adapter adapter) {
            super(rootView, context, adapter);

            // The cast holds because holders are only created by this adapter's createViewHolder,
            // which passes itself.
            this.readAloudCatelogueAdapter = (ReadAloudCatelogueAdapter) adapter;

            tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            tv_number = (TextView) rootView.findViewById(R.id.tv_number);
            tv_description = (TextView) rootView.findViewById(R.id.tv_description);
            iv_like = (ImageView) rootView.findViewById(R.id.iv_like);
            tv_audition = (TextView) rootView.findViewById(R.id.tv_audition);
            tv_more = (TextView) rootView.findViewById(R.id.tv_more);
            iv_play = (ImageView) rootView.findViewById(R.id.iv_play);

            tv_audition.setOnClickListener(this);
            tv_more.setOnClickListener(this);

            sml_readaloud = (SwipeMenuLayout) rootView.findViewById(R.id.sml_readaloud);
            menu_playlist = rootView.findViewById(R.id.menu_playlist);
            menu_like = rootView.findViewById(R.id.menu_like);
            menu_download = rootView.findViewById(R.id.menu_download);

            menu_playlist.setOnClickListener(this);
            menu_like.setOnClickListener(this);
            menu_download.setOnClickListener(this);

            // Registers this holder as the listener, so replies to every request below come back
            // to onSuccess, onFailure or onError.
            okHttpRequestModel = new OKHttpRequestPresenter(this);
        }

        @Override
        public void onFailure(FailureBean failureBean) {

            // Only download failures are handled; status -7 shows a toast saying the item was
            // already added, and every other failure or status is ignored.
            if ((HttpUtils.HOST_API + "/api/2.0/member/downloaded").equals(failureBean.getRequestUrl())) {

                switch (failureBean.getStatus()) {
                    case -7:
                        Toast.makeText(mContext, "您已添加下载，请勿重复添加", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

        @Override
        public void onSuccess(Object result, int status) {

            // Every request here passes a new BaseBean, which is why the result is cast to it.
            BaseBean baseBean = (BaseBean) result;

            if ((HttpUtils.HOST_API + "/api/2.0/member/favorite").equals(baseBean.getRequestUrl())) {

                // The flag is flipped only after the server replies, not on click, and the icon is
                // redrawn from the new value: favorite false, then a successful request, gives
                // true and love_pressed.
                listData.setFavorite(!listData.getFavorite());

                Picasso.with(mContext)
                        .load(listData.getFavorite() ? R.drawable.love_pressed : R.drawable.love_normal)
                        .into(iv_like);

            } else if ((HttpUtils.HOST_API + "/api/2.0/member/play_list_item").equals(baseBean.getRequestUrl())) {

                // Success of an add request marks the episode as in the playlist and switches the
                // icon to icon_playered.
                listData.setPlay_list(!listData.getPlay_list());

                Picasso.with(mContext).load(listData.getPlay_list() ? R.drawable.icon_playered : R.drawable.icon_player).into(iv_play);

            } else if ((HttpUtils.HOST_API + "/api/2.0/member/play_list_item/" + listData.getId()).equals(baseBean.getRequestUrl())) {

                // Removal goes to the URL ending in the episode id; success flips the flag back,
                // for example true to false, which shows icon_player.
                listData.setPlay_list(!listData.getPlay_list());

                Picasso.with(mContext).load(listData.getPlay_list() ? R.drawable.icon_playered : R.drawable.icon_player).into(iv_play);

            } else if ((HttpUtils.HOST_API + "/api/2.0/member/downloaded").equals(baseBean.getRequestUrl())) {

                // After the server records the download, the device is told to start it; that
                // GET's reply comes back into the device/op branch, which does nothing.
                notifyDeviceDownLoad();

                ToastUtil.toast("已成功加入下载列表");

            } else if ((HttpUtils.HOST_API + "/api/2.0/device/op").equals(baseBean.getRequestUrl())) {


            }
        }

        @Override
        public void onError(Call url, Throwable e, int id) {

            // Shown for any transport error, whichever request caused it.
            ToastUtil.toast("请检查您的网络");
        }


        /**
         * bindHolder
         *
         */
        @Override
        public void bindHolder(int position) {

            // Beans of any other type leave the row's views as they were.
            if (mData instanceof SpecialListBean.SpecialListData.ListData) {

                listData = (SpecialListBean.SpecialListData.ListData) mData;

                // The length is in seconds and is shown as m:ss. Example: "125" gives {2, 5} and
                // displays "2:05". If the length is empty or not a number, tv_content shows the
                // album and lesson number without a time.
                int[] times = formatTime(listData.getLength());

                if (times != null) {

                    // Pads seconds to two digits, so 5 becomes "05" while 42 stays "42".
                    String second = times[1] < 10 ? "0" + times[1] : times[1] + "";

                    tv_content.setText(listData.getAlbum_name() + " 第" + listData.getSort() + "课（" + times[0] + ":" + second + ")");
                } else {

                    tv_content.setText(listData.getAlbum_name() + " 第" + listData.getSort() + "课");
                }

                tv_number.setText(listData.getSort() + "");
                // The lesson marked as playing is drawn in txt_e6aa76 in both text views; all
                // others use txt_646160.
                tv_content.setTextColor(listData.is_play() ? mContext.getResources().getColor(R.color.txt_e6aa76) : mContext.getResources().getColor(R.color.txt_646160));
                tv_number.setTextColor(listData.is_play() ? mContext.getResources().getColor(R.color.txt_e6aa76) : mContext.getResources().getColor(R.color.txt_646160));

                tv_description.setText(listData.getTitle());
                // The "more" button opens the swipe menu, so it shows only where the menu is on.
                tv_more.setVisibility(readAloudCatelogueAdapter.swipeMenu ? View.VISIBLE : View.GONE);
                // Both icons are set from the bean's flags each time the row is bound, so a reused
                // holder never keeps the previous row's icons.
                Picasso.with(mContext).load(listData.getFavorite() ? R.drawable.love_pressed : R.drawable.love_normal).into(iv_like);

                Picasso.with(mContext).load(listData.getPlay_list() ? R.drawable.icon_playered : R.drawable.icon_player).into(iv_play);
            }
        }

        /**
         * 加入下载列表
         */
        private void addToDownloadList() {

            // Posts to the downloaded endpoint with album and episode ids; success triggers
            // notifyDeviceDownLoad and a toast, and status -7 gives the duplicate toast.
            Map<String, String> params = new HashMap<>();
            params.put("sno", LeXiaoXiaoBanApp.getInstance().getUser_2().sno);
            params.put("key", "YOUR_API_KEY");
            params.put("a_id", listData.getAlbum_id() + "");
            params.put("e_id", listData.getId() + "");
            params.put("type", "1");

            okHttpRequestModel.okhHttpPost(HttpUtils.HOST_API + "/api/2.0/member/downloaded", params, new BaseBean());
        }

        /**
         * like or cancel
         *
         */
        private void LikeOrCancel() {

            // Reads the category at click time, so a later setCateLog affects the next favorite
            // request.
            String cateLog = readAloudCatelogueAdapter.getCateLog();

            HashMap<String, String> info = new HashMap();
            info.put("sno", LeXiaoXiaoBanApp.getInstance().getUser_2().sno);
            info.put("key", "YOUR_API_KEY");

            // The category parameter is left out when the value is null or empty.
            if (!TextUtils.isEmpty(cateLog)) {

                info.put("category", cateLog);
            }

            info.put("foreign_id", listData.getId() + "");

            okHttpRequestModel.okhHttpPost(HttpUtils.HOST_API + "/api/2.0/member/favorite", info, new BaseBean());
        }

        /**
         * 加入或移出播放列表
         *
         */
        private void addOrCancelSongList(boolean add) {

            // Adding posts type, episode_id and album_id to play_list_item; removing calls
            // okHttpOther on the URL ending in the episode id with only sno and key, passing
            // 100000 as given.
            HashMap<String, String> info = new HashMap();
            info.put("sno", LeXiaoXiaoBanApp.getInstance().getUser_2().sno);
            info.put("key", "YOUR_API_KEY");

            String url;

            if (add) {

                info.put("type", "1");
                info.put("episode_id", listData.getId() + "");
                info.put("album_id", listData.getAlbum_id() + "");

                url = HttpUtils.HOST_API + "/api/2.0/member/play_list_item";

                okHttpRequestModel.okhHttpPost(url, info, new BaseBean());

            } else {

                url = HttpUtils.HOST_API + "/api/2.0/member/play_list_item/" + listData.getId();

                okHttpRequestModel.okHttpOther(url, info, new BaseBean(), 100000);
            }
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_more:

                    sml_readaloud.smoothExpand();

                    break;

                case R.id.menu_playlist:

                    // The direction comes from the current flag: an episode not in the playlist is
                    // added, one already in it is removed.
                    addOrCancelSongList(!listData.getPlay_list());

                    break;

                case R.id.menu_like:

                    // Clicks that arrive before any bean is bound are ignored.
                    if (listData == null) {
                        return;
                    }

                    LikeOrCancel();

                    break;

                case R.id.menu_download:

                    if (listData == null) {
                        return;
                    }

                    addToDownloadList();

                    break;

            }
        }

        /**
         * 格式化显示时间
         */
        private int[] formatTime(String length) {

            // Empty or null input gives null, which tells bindHolder to leave the time out of the title.
            if (TextUtils.isEmpty(length)) {

                return null;

            } else {

                try {

                    // A value that is not a whole number makes parseInt throw
                    // NumberFormatException, which the catch below turns into null.
                    int time = Integer.parseInt(length);

                    int minute = time / 60;
                    int second = time % 60;

                    int[] time_int = new int[2];

                    // Minutes are capped at 59, so a length of 3725 (62 minutes 5 seconds) gives
                    // {59, 5} and shows 59:05.
                    time_int[0] = minute >= 60 ? 59 : minute;
                    time_int[1] = second;

                    return time_int;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        /**
         * 通知设备开始下载
         */
        private void notifyDeviceDownLoad() {

            // Sends a GET to device/op with act=download and op=start for this episode.
            Map<String, String> params = new HashMap<>();
            params.put("sno", LeXiaoXiaoBanApp.getInstance().getUser_2().sno);
            params.put("key", "YOUR_API_KEY");
            params.put("act", "download");
            params.put("op", "start");
            params.put("id", listData.getId() + "");

            okHttpRequestModel.okHttpGet(HttpUtils.HOST_API + "/api/2.0/device/op", params, new BaseBean());
        }
    }

    /**
     * @param cateLog the cateLog to set
     */
    public void setSwipeMenu(boolean swipeMenu) {
        // The refresh rebinds every row so tv_more's visibility follows the new value.
        this.swipeMenu = swipeMenu;
        notifyDataSetChanged();
    }

    public void setCateLog(String cateLog) {
        // Nothing is refreshed here; the value is only used on the next favorite click.
        this.cateLog = cateLog;
    }
}
