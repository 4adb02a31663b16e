/*
 * Binds a list of LeAudioActionItem entries to task_item rows, each with a checkbox showing the
 * item text and its status, a play/pause button, a favorite heart and a preview link. A play click
 * sends an HTTP "play" request for the interaction. Pause and resume go to the device as JSON
 * "ctlvideo" messages, over SocketThreadManager when LeConfig.marker is 2 and over the IM helper
 * otherwise. A favorite click posts to the favorite endpoint, and the reply comes back through
 * onSuccess, which flips the item's flag and its heart icon. Outside code reports the device's
 * current video id and PlayState through updateWidgetStatus, which redraws every row so the icons
 * follow that state.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeAudioActionItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.net.okhttp.BaseBean;
import com.letv.yiboxuetang.model.net.okhttp.FailureBean;
import com.letv.yiboxuetang.model.net.okhttp.OKHttpUIUpdataListener;
import com.letv.yiboxuetang.presenter.okhttp.OKHttpRequestPresenter;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.ToastUtil;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyTaskAdapter extends BaseAdapter implements OKHttpUIUpdataListener {

    /**
     * Holds the caller's list as is, so changes made here to item fields such as favorite show up
     * in that same list.
     */
    private ArrayList<LeAudioActionItem> mList;
    private LayoutInflater mInflater;
    private BaseActivity mContext;

    private OnCheckListener mOnCheckListener;

    /**
     * bindService starts a background thread that assigns mImHelper in IM mode. Until that thread
     * has run, pausePlay and resumePlay see a null helper and send nothing.
     */
    public MyTaskAdapter(BaseActivity context, ArrayList<LeAudioActionItem> list, int interaction_id, boolean clickable) {
        mContext = context;
        mList = list;
        mInteraction_id = interaction_id;
        mClickable = clickable;
        mInflater = LayoutInflater.from(mContext);
        bindService();
    }

    private ImHelper mImHelper;
    private boolean isEditor = false;  //是否是可编辑模式
    /**
     * -1 means no video is known to be on the device. Any other value is compared with
     * item.action_id to find the row whose button should show pause.
     */
    int mVideoId = -1;
    PlayState mPlayState = PlayState.None;
    private int mInteraction_id;
    private boolean mClickable;

    /**
     * In socket mode this asks SocketThreadManager for device details. Otherwise it fetches the
     * app's IM helper, keeps it in mImHelper and sends a "machineinfo" request only if the helper
     * is logged in. Any reply is handled outside this adapter.
     */
    private void bindService() {

        Thread thread = new Thread() {
            @Override
            public void run() {

                if (LeConfig.marker == 2) {
                    SocketThreadManager mSocketThreadManager = SocketThreadManager.getInstance();
                    mSocketThreadManager.requestDeviceDetails();
                } else {
                    mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
                    if (mImHelper != null && mImHelper.isLogin()) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("code", "app");
                            object.put("act", "machineinfo");

                            mImHelper.send(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();

    }

    /**
     * Socket mode sends a numeric code of 202 and IM mode sends the string "app". If the mode is
     * not socket and the IM helper is missing or logged out, nothing is sent, yet getView still
     * switches the icon to play.
     */
    private void pausePlay() {

        if (LeConfig.marker == 2) {
            JSONObject object;
            try {
                object = new JSONObject();
                object.put("code", 202);
                object.put("act", "ctlvideo");
                object.put("data", "pause");
                SocketThreadManager mSocketThreadManager = SocketThreadManager.getInstance();
                mSocketThreadManager.send(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mImHelper != null && mImHelper.isLogin()) {
            try {
                JSONObject object = new JSONObject();
                object.put("code", "app");
                object.put("act", "ctlvideo");
                object.put("data", "pause");

                mImHelper.send(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放
     */
    private void playvideo(final int sid, final int clause_num, final ImageView imageView) {
        // CustomAsyncTask runs doInbackground and then hands its ResponseResult to onRecieveData.
        // Success sets the pause icon and shows a toast. Failure shows the server's message if
        // there is one and puts back the play icon that the click handler had already replaced.
        new CustomAsyncTask(mContext, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    imageView.setBackgroundResource(R.drawable.pause_blue);
                    Toast.makeText(mContext, "已推送到设备播放", Toast.LENGTH_SHORT).show();
                } else {
                    if (Tools.isNotNullStr(result.data)) Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
                    imageView.setBackgroundResource(R.drawable.play_blue);
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                // Falls back to the saved user when the app holds none in memory.
                LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
                if (user == null) {
                    user = Tools.restoreLeUser();
                }
                parameters.put("sno", user.sno);
                parameters.put("key", "YOUR_API_KEY");
                parameters.put("act", "play");

                // The "mode=im" parameter is added only when the device is reached through IM
                // rather than the socket.
                if (LeConfig.marker != 2) {
                    parameters.put("mode", "im");
                }
                parameters.put("op", "interaction_audio");
                // clause_num is the zero-based list position and the server count starts at one,
                // so the row at position 0 sends interaction_num "1".
                parameters.put("interaction_num", String.valueOf(clause_num + 1));

                // An id of -1 leaves out the "id" parameter. getView always passes the interaction
                // id given to the constructor.
                if (sid != -1) {
                    parameters.put("id", String.valueOf(sid));
                }
                parameters.put("ptype", String.valueOf(LeConfig.PlayMode));
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", parameters, "GET");
            }
        }).execute();
    }

    // 继续播放
    private void resumePlay() {
        // Same routing as pausePlay, except that the data field is "resume".
        if (LeConfig.marker == 2) {
            JSONObject object;
            try {
                object = new JSONObject();
                object.put("code", 202);
                object.put("act", "ctlvideo");
                object.put("data", "resume");
                SocketThreadManager mSocketThreadManager = SocketThreadManager.getInstance();
                mSocketThreadManager.send(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mImHelper != null && mImHelper.isLogin()) {
            try {
                JSONObject object = new JSONObject();
                object.put("code", "app");
                object.put("act", "ctlvideo");
                object.put("data", "resume");

                mImHelper.send(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //点赞或者取消
    public void LikeOrCancel(final LeAudioActionItem item, final ImageView iv) {
        if (TextUtils.isEmpty(item.action_id + "")) return;
        // Kept in fields because onSuccess gets only the response. Each request has its own
        // presenter, whose listener puts back that request's item and icon before onSuccess runs.
        OKHttpRequestPresenter okHttpRequestPresenter = new OKHttpRequestPresenter(new OKHttpUIUpdataListener() {
            @Override
            public void onSuccess(Object resp, int requestCode) {
                currentClickItem = item;
                currentClickIV = iv;
                MyTaskAdapter.this.onSuccess(resp, requestCode);
            }

            // Failures and errors are ignored, so the item's favorite flag and icon stay as they
            // were.
            @Override
            public void onFailure(FailureBean failureBean) {
            }

            @Override
            public void onError(Call call, Throwable e, int requestCode) {
            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user == null) {
            user = Tools.restoreLeUser();
        }
        params.put("sno", user.sno);//产品序列号
        params.put("key", "YOUR_API_KEY");
        params.put("foreign_id", item.action_id + "");//分享素材的id
        params.put("r_type", "3");//收藏素材
        params.put("category", "radio");
        // The reply goes to the anonymous listener above, which sets the current item and icon and
        // then calls this adapter's onSuccess.
        okHttpRequestPresenter.okhHttpPost(HttpUtils.HOST_API + "/api/2.0/member/favorite", params, new BaseBean());
    }

    private ImageView currentClickIV;
    private OnPreviewClickListener onPreviewClickListener;
    private LeAudioActionItem currentClickItem;

    @Override
    public void onSuccess(Object obj, int requestCode) {
        // Matches the reply by its request URL and flips the local flag rather than reading a
        // state from the response. For example, favorite false becomes true, the toast reports
        // success and the heart switches to love_select.
        BaseBean dubBean = (BaseBean) obj;
        if ((HttpUtils.HOST_API + "/api/2.0/member/favorite").equals(dubBean.getRequestUrl())) {
            currentClickItem.favorite = !currentClickItem.favorite;
            ToastUtil.toast("游戏" + (currentClickItem.favorite ? "收藏成功" : "取消收藏"));
            currentClickIV.setBackgroundResource(currentClickItem.favorite ? R.drawable.love_select : R.drawable.love_notsele);
        }
    }

    @Override
    public void onError(Call call, Throwable e, int code) {
    }

    @Override
    public void onFailure(FailureBean requestBackBean) {
    }


    /**
     * 获取已选择的项数
     */
    public int getCheckedCount() {
        // Uses the same rule as the checkbox in getView, where status 1 means checked. A null or
        // empty list gives 0.
        int count = 0;
        if (Tools.isNotEmpty(mList) && !mList.isEmpty()) {
            for (LeAudioActionItem mediaItem : mList) {
                if (mediaItem.status == 1) {
                    count++;
                }
            }
        }
        return count;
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
        return position;
    }

    public OnCheckListener getOnCheckListener() {
        return mOnCheckListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final LeAudioActionItem item = mList.get(position);
        // Tags and child lookups are done only when a row is inflated. A recycled row reuses its
        // holder, and everything below is set again on every call.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.task_item, null);
            holder = new ViewHolder();
            holder.checkBox_task = (CheckBox) convertView.findViewById(R.id.checkBox_task);
            holder.my_task_preview = (TextView) convertView.findViewById(R.id.my_task_preview);  // 预览按钮
            holder.view = (RelativeLayout) convertView.findViewById(R.id.view);

            holder.line = convertView.findViewById(R.id.v_line);
            holder.iv_love = (ImageView) convertView.findViewById(R.id.iv_love); //我的最爱按钮
            holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);  //播放按钮
            holder.img_check.setTag(position);
            holder.line.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The separator's layout rules are applied again on each bind, not just at inflation.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.img_pt);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_helpview);
        holder.line.setLayoutParams(params);

        // The tag is reset to the current position and read back, so index always equals position.
        // Only the row at position 2 hides its separator line.
        holder.line.setTag(position);
        int index = (Integer) holder.line.getTag();
        if (index == 2) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        /**
         三种状态：
         1.没有点播放的时候，所有项显示播放
         2.点击播放的时候，当前项播放变暂停，其他项变播放
         3.停止播放时，所有项变成播放
         */
        if (item != null) {
            holder.checkBox_task.setText(item.content);
            holder.checkBox_task.setChecked(item.status == 1 ? true : false);
            //播放
            if (mVideoId == -1) {
                holder.img_check.setBackgroundResource(R.drawable.play_blue);
            } else if (mVideoId == item.action_id) {
                holder.img_check.setBackgroundResource(R.drawable.pause_blue);
            } else {
                holder.img_check.setBackgroundResource(R.drawable.play_blue);
            }

            // The heart icon follows item.favorite, which onSuccess flips after a favorite request
            // succeeds.
            holder.iv_love.setBackgroundResource(item.favorite ? R.drawable.love_select : R.drawable.love_notsele);//收藏

            if (mPlayState == PlayState.None || mPlayState == PlayState.Offline || mPlayState == PlayState.Stop || mPlayState == PlayState.NoResource) {
                holder.img_check.setBackgroundResource(R.drawable.play_blue);//播放模式
            } else {
                if (mVideoId != -1 && mVideoId == item.action_id) {
                    if (mPlayState == PlayState.Playing) {//播放状态
                        holder.img_check.setBackgroundResource(R.drawable.pause_blue);
                    } else {
                        holder.img_check.setBackgroundResource(R.drawable.play_blue);
                    }
                } else {
                    holder.img_check.setBackgroundResource(R.drawable.play_blue);
                }
            }

            // A local copy of the holder is kept so the click listener can capture it.
            ViewHolder mh = holder;

            //点击播放,推送服务端
            holder.img_check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayState == PlayState.None || mPlayState == PlayState.Offline || mPlayState == PlayState.Stop || mPlayState == PlayState.NoResource) {
                        // The constructor's interaction id is passed as sid and the row position
                        // as clause_num.
                        playvideo(mInteraction_id, position, mh.img_check);
                        if (onPreviewClickListener != null) onPreviewClickListener.onStopPreview();
                        mh.img_check.setBackgroundResource(R.drawable.pause_blue);
                    } else {
                        if (mVideoId != -1 && mVideoId == item.action_id) {
                            if (mPlayState == PlayState.Playing) {
                                pausePlay();//播放暂停
                                mh.img_check.setBackgroundResource(R.drawable.play_blue);
                            } else {
                                resumePlay();//继续播放
                                mh.img_check.setBackgroundResource(R.drawable.pause_blue);
                            }
                        } else {
                            playvideo(mInteraction_id, position, mh.img_check);// 播放
                            if (onPreviewClickListener != null) onPreviewClickListener.onStopPreview();
                            mh.img_check.setBackgroundResource(R.drawable.pause_blue);
                        }
                    }
                }
            });
        }

        // The listeners are attached again on every bind so that a recycled row acts on the item
        // now at its position.
        ViewHolder mh = holder;
        holder.iv_love.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LikeOrCancel(item, mh.iv_love);
            }
        });

        holder.my_task_preview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPreviewClickListener != null) {
                    // The preview callback gets the link view, the item's action_id and its url.
                    onPreviewClickListener.onPreviewClick(mh.my_task_preview, item.action_id, item.url);
                }
            }
        });

        // mClickable comes from the constructor and is the same for every row.
        holder.view.setClickable(mClickable);
        // The checkbox carries its item in the tag, so a handler can get the model from the view.
        holder.checkBox_task.setTag(item);
        return convertView;
    }

    // 是否是编辑模式
    public boolean isEditor() {
        return isEditor;
    }

    /**
     * The list is replaced without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setData(ArrayList<LeAudioActionItem> list) {
        this.mList = list;
    }

    /**
     * 设置编辑模式
     */
    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * 监听CheckBox
     */
    public interface OnCheckListener {
        // 当点击CheckBox时执行的方法
        public void onCheckClick();
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.mOnCheckListener = onCheckListener;
    }

    public void setSelectAll(boolean isSelectAll) {
        this.isEditor = true;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener onPreviewClickListener) {
        this.onPreviewClickListener = onPreviewClickListener;
    }

    /**
     * Stores the device's reported video id and state, then redraws all rows so the play/pause
     * icons match them.
     */
    public void updateWidgetStatus(int videoId, PlayState state) {
        this.mVideoId = videoId;
        this.mPlayState = state;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        private RelativeLayout view;
        TextView my_task_preview;
        ImageView iv_love;
        private View line;
        private CheckBox checkBox_task;
        ImageView img_check;
    }

}
