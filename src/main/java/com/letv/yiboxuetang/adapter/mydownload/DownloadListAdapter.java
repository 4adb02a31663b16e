/*
 * Shows download entries as RecyclerView rows with a title, an episode line, a cover, a status
 * badge and a select box. The adapter builds one DownLoadHolder per row and registers itself as
 * that holder's selection listener. A select-box click handled in the holder's onClick therefore
 * goes from the holder to the adapter, then to whatever listener the adapter holds. The adapter's
 * isEdit flag is state that every holder reads while binding to show or hide the select box.
 * Binding fills views only when the inherited mData is a MyDownloadInfo.DataBean.
 */
package com.letv.yiboxuetang.adapter.mydownload;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.base.RecyclerBaseAdapter;
import com.letv.yiboxuetang.adapter.holder.base.RecyclerBaseHolder;
import com.letv.yiboxuetang.bean.mydownload.MyDownloadBean;
import com.letv.yiboxuetang.model.net.okhttp.BaseBean;
import com.letv.yiboxuetang.model.net.okhttp.FailureBean;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpUIUpdataListener;
import com.letv.yiboxuetang.presenter.okhttp.OKHttpRequestPresenter;
import com.letv.yiboxuetang.util.gyh_utils.ArshowDialogUtils;

import okhttp3.Call;

/**
 * 功能：下载列表适配器
 */

public class DownloadListAdapter extends RecyclerBaseAdapter implements DownloadListCallBackInterface, DownloadListOnItemSelectedListener {
    
    /**
     * Read by each holder in bindHolder; setEdit triggers no refresh, so a change shows only on
     * rows bound afterwards.
     */
    private boolean isEdit;
    /**
     * Outer receiver of selections; while it is null, shopCarOnItemSelected drops them.
     */
    private DownloadListOnItemSelectedListener listener;

    @Override
    public Object createViewHolder(View v, Context context, int viewType) {
        DownLoadHolder holder = new DownLoadHolder(v, context, this);
        // Registering the adapter rather than the outer listener means a listener set later still
        // hears from holders created earlier.
        holder.setShopCarOnItemSelectedListener(this);
        return holder;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.item_rv_mydownload;
    }
    
    public boolean isEdit() {
        return isEdit;
    }
    
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public void setShopCarOnItemSelectedListener(DownloadListOnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void shopCarOnItemSelected(int position) {
        if (listener != null)
            listener.shopCarOnItemSelected(position);
    }

    /**
     * Caches the row views once in its constructor, then refills them on every bind; position and
     * dataBean keep the last bind for use in onClick.
     */
    public static class DownLoadHolder extends RecyclerBaseHolder implements View.OnClickListener, DownloadListCallBackInterface, OKHttpUIUpdataListener<BaseBean>, ArshowDialogUtils.ArshowDialogListener {
        private final ImageView iv_picture;
        private final TextView mTv_good_title;
        private final TextView tv_content;
        private final ImageView mIv_shopcar_select_icon;
        private final View rl_select;
        private final TextView tv_download_status;
        private int position;
        private final DownloadListAdapter listAdapter;
        private MyDownloadBean.MyDownloadInfo.DataBean dataBean;
        private DownloadListOnItemSelectedListener shopCarOnItemSelectedListener;
        private final OKHttpRequestPresenter mOkHttpRequestModel;
        private int mNumber = 1;//数量
        private int tempNumber = 1;//临时数量
        
        public DownLoadHolder(View itemView, Context context, RecyclerView.Adapter adapter) {
            super(itemView, context, adapter);
            // Assumes the holder was created through a DownloadListAdapter, as createViewHolder
            // does; any other adapter type throws ClassCastException here.
            listAdapter = (DownloadListAdapter) adapter;
            mTv_good_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_download_status = (TextView) itemView.findViewById(R.id.tv_download_status);
            mIv_shopcar_select_icon = (ImageView) itemView.findViewById(R.id.iv_shopcar_select_icon);
            rl_select = itemView.findViewById(R.id.rl_select);
            mOkHttpRequestModel = new OKHttpRequestPresenter(this);
        }
        
        @Override
        public void bindHolder(int position) {
            this.position = position;
            // A null or differently typed mData leaves every view as the previous bind left it,
            // though position is still updated.
            if (mData instanceof MyDownloadBean.MyDownloadInfo.DataBean) {
                dataBean = (MyDownloadBean.MyDownloadInfo.DataBean) mData;

                // Episode and album must be non-null; a missing one throws NullPointerException
                // partway through the bind.
                mTv_good_title.setText(dataBean.getEpisode().getAlbum().getName());
                // For example, title "Intro" with sort 3 gives "Intro 第3集".
                tv_content.setText(dataBean.getEpisode().getTitle() + " 第" + dataBean.getEpisode().getSort() + "集");

                // Cross-fades the album cover in and keeps the source data in Glide's disk cache
                // for later binds.
                Glide.with((Context) mContext)
                        .load(dataBean.getEpisode().getAlbum().getCover())
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(iv_picture);

                // INVISIBLE, not GONE, keeps the box's space, so the row does not shift when edit
                // mode changes.
                if (listAdapter.isEdit()) {
                    rl_select.setVisibility(View.VISIBLE);
                } else {
                    rl_select.setVisibility(View.INVISIBLE);
                }

                // The icon follows the bean's selected flag, so a recycled view shows the state of
                // the bean it is currently bound to.
                mIv_shopcar_select_icon.setImageResource(dataBean.isSelected() ? R.drawable.shopcar_select : R.drawable.shopcar_notselect);
                // Codes 0, 10, 20 and 30 show the waiting, downloading, failed and downloaded
                // badges; any other code leaves the text, color and background from the previous
                // bind.
                switch (dataBean.getStatusX()) {
                    case 0:
                        tv_download_status.setText("待下载");
                        tv_download_status.setTextColor(tv_download_status.getResources().getColor(R.color.txt_E5437B));
                        tv_download_status.setBackgroundResource(R.drawable.shape_downloadstatus_wait_bg);
                        break;
                    case 10:
                        tv_download_status.setText("下载中");
                        tv_download_status.setTextColor(tv_download_status.getResources().getColor(R.color.blue_dark_primary_color));
                        tv_download_status.setBackgroundResource(R.drawable.shape_downloadstatus_downloading_bg);
                        break;
                    case 20:
                        tv_download_status.setText("下载失败");
                        tv_download_status.setTextColor(tv_download_status.getResources().getColor(R.color.red));
                        tv_download_status.setBackgroundResource(R.drawable.shape_downloadstatus_failed_bg);
                        break;
                    case 30:
                        tv_download_status.setText("已下载");
                        tv_download_status.setTextColor(tv_download_status.getResources().getColor(R.color.green_color));
                        tv_download_status.setBackgroundResource(R.drawable.shape_downloadstatus_already_bg);
                        break;
                }
            }
        }
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_select:
                    // dataBean stays null until a DataBean has been bound, so clicks before that
                    // are ignored.
                    if (dataBean == null)
                        break;
                    // A click counts only while the box is shown, which happens only when isEdit
                    // was true at bind time, and only when a listener is set.
                    if (rl_select.getVisibility() == View.VISIBLE && shopCarOnItemSelectedListener != null) {
                        shopCarOnItemSelectedListener.shopCarOnItemSelected(position);
                    }
                    break;
            }
        }

        @Override
        public void setShopCarOnItemSelectedListener(DownloadListOnItemSelectedListener listener) {
            this.shopCarOnItemSelectedListener = listener;
        }

        @Override
        public void onError(Call call, Throwable e, int id) {

        }
        
        @Override
        public void onSuccess(BaseBean response, int id) {

        }
        
        @Override
        public void onFailure(FailureBean failureBean) {

        }

        @Override
        public void onClickPositive(DialogInterface dialog, int tag) {

        }

        @Override
        public void onClickNegative(DialogInterface dialog, int tag) {

        }
    }
}
