/*
 * Binds a list of habit plans to rows that show the habit name, start time, days kept, a cover
 * image and an executed label. From a row the user can edit the start time or open the habit's
 * detail screen. Tapping the time opens a time dialog whose result is sent as a PUT request, and a
 * successful response is reported through OnSetAlarmListener. A HabitMedia passed to
 * updatePlayingInfo marks which row is playing: that row gets play or pause icons, a disabled time
 * edit and a play button that sends pause or resume commands over SocketThreadManager or through
 * ImHelper, depending on LeConfig.marker. The playState field is written while binding and read
 * later by click handlers, so a click sees the value left by the last bind of the matching row.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.AddHabitClockActivity;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.activity.PainPointDiscussionActivity;
import com.letv.yiboxuetang.fragment.HomeFragment;
import com.letv.yiboxuetang.model.HabitMedia;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.PainPointItem;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomTimeDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Rows are inflated with a null parent in getView, which this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class HabitPlanAdapter extends BaseAdapter {
    // item的视图缓存类
    private static class ViewHolder {

        /**
         * Habit days text, filled as HTML so the day count can be coloured.
         */
        TextView tv_label;
        TextView tv_insistdays;
        TextView tv_morningsong;
        TextView my_task_preview;//我的任务预览
        /**
         * Start time text; its view tag holds a Boolean that is true when time editing is blocked
         * for a playing row, and the click handler checks it.
         */
        TextView tv_clock;
        /**
         * Status label whose text and size change with item.status and the playing state, not a
         * clickable action here.
         */
        Button bg;// 是否执行
        View slayout;
        /**
         * Progress toward a fixed maximum of 210, advanced by ten per day kept.
         */
        ProgressBar pb_day;// 进度条
        /**
         * Its view tag holds the last image URL loaded into it, so a recycled row reloads only
         * when the URL changes.
         */
        ImageView img;// 封面
        /**
         * Play or pause control; clickable only on the row that matches the current HabitMedia.
         */
        ImageView img_palyorpause;// 播放
    }

    /**
     * Used for resources, dialogs, starting activities and the isFinishing check before a dialog
     * is shown.
     */
    private BaseActivity mContext; // 上下文
    private LayoutInflater mInflater;
    /**
     * Replaced by setData or updateListData; neither call notifies the list view, so the caller
     * must do that.
     */
    private ArrayList<HabitPlan> mList; // 列表数据
    /**
     * Told only when a time change request returns a successful result.
     */
    private OnSetAlarmListener mOnSetAlarmListener;  //闹钟监听器
    private OnPreviewClickListener onPreviewClickListener;
    /**
     * Kept as a field because the OK callback must dismiss the dialog, which is only created after
     * the builder is fully set up.
     */
    private CustomTimeDialog timeDlg;
    /**
     * Null until updatePlayingInfo is called; rows match it by both id and is_customized.
     */
    private HabitMedia mHabitMusic;//习惯音乐的item
    /**
     * Set during getView from the matching HabitMedia and read later when the play button is
     * clicked.
     */
    private String playState;

    /**
     * The list is held by reference, not copied, so later changes to mdata show up on the next
     * redraw.
     */
    public HabitPlanAdapter(BaseActivity mContext, ArrayList<HabitPlan> mdata,
                            ListView listview) {
        this.mContext = mContext;
        this.mList = mdata;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Shows a time picker dialog and, on OK, sends the chosen time for this plan to the server;
     * the result reaches mOnSetAlarmListener only when it succeeds.
     */
    private void setHabitTime(final HabitPlan habitPlan) {
        CustomTimeDialog.Builder builder = new CustomTimeDialog.Builder(mContext);
        builder.setTitle("设置每次启动时间").setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new CustomTimeDialog.Builder.OnOkClickListener() {

            @Override
            public void onClickOk(final int hour, final int min) {
                // Closes the dialog before the request starts so a slow network call does not keep
                // it on screen.
                timeDlg.dismiss();
                Async.start(new Func0<ResponseResult>() {
                    @Override
                    public ResponseResult call() {
                        // Falls back to the user stored by Tools when the app instance has none in
                        // memory.
                        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
                        if (user == null) {
                            user = Tools.restoreLeUser();
                        }
                        HashMap params = new HashMap<>();
                        params.put("sno", user.sno);
                        // Both parts are zero padded, so hour 7 and minute 5 are sent as "07:05".
                        params.put("time", String.format("%02d", hour) + ":" + String.format("%02d", min));
                        // The "mode" parameter is sent only when LeConfig.marker is not 2.
                        if (LeConfig.marker != 2) {
                            params.put("mode", "im");
                        }

                        // Customized plans (is_customized 1) are addressed by habit_id under
                        // habits_customized; all others use the plan's own id under habits_plan.
                        if (habitPlan.is_customized == 1) {
                            return HttpUtils.startRequest(HttpUtils.API_URL
                                            + "/api/2.0/operation/habit/habits_customized/" + habitPlan.habit_id,
                                    params, "PUT");
                        } else {
                            return HttpUtils.startRequest(HttpUtils.API_URL
                                            + "/api/2.0/operation/habit/habits_plan/" + habitPlan.id,
                                    params, "PUT");
                        }
                    }
                }).filter(new Func1<ResponseResult, Boolean>() {
                    @Override
                    public Boolean call(ResponseResult result) {
                        // Drops null, empty and failed results, so the subscriber only receives
                        // successful responses.
                        return (result != null && Tools.isNotEmpty(result)) ? result.isSuccess() : false;
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                    }
                }).subscribe(new Action1<ResponseResult>() {
                    @Override
                    public void call(ResponseResult result) {
                        if (mOnSetAlarmListener != null) {
                            // The filter has already passed only successful results, so this check
                            // repeats it before notifying.
                            if (result.isSuccess()) {
                                mOnSetAlarmListener.finishSetAlarm();
                            }
                        }
                    }
                });
            }
        });


        // Creating and showing a dialog on a finishing activity would fail, so in that case no
        // dialog appears and nothing is sent.
        if (!mContext.isFinishing()) {
            timeDlg = builder.create();
            timeDlg.show();
        }
    }


    @Override
    public int getCount() {
        // Row count follows the current list; a list swapped in without notifyDataSetChanged can
        // leave the view out of step.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are added or removed.
        return position;
    }


    public OnSetAlarmListener getOnSetAlarmListener() {
        return mOnSetAlarmListener;
    }

    /**
     * Binds one row using the holder pattern, then applies the playing state from mHabitMusic on
     * top of the plain row state; later steps override earlier ones, so their order decides the
     * final look.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HabitPlan item = mList.get(position);
        ViewHolder holder;
        // A new row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.story_item, null);
            holder = new ViewHolder();
            holder.pb_day = (ProgressBar) convertView.findViewById(R.id.pb_day);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);

            holder.tv_insistdays = (TextView) convertView
                    .findViewById(R.id.tv_insistdays);
            holder.tv_morningsong = (TextView) convertView
                    .findViewById(R.id.tv_morningsong);

            holder.tv_clock = (TextView) convertView.findViewById(R.id.tv_clock);
            holder.bg = (Button) convertView.findViewById(R.id.bg);

            holder.img_palyorpause = (ImageView) convertView
                    .findViewById(R.id.img_palyorpause);
            holder.my_task_preview = (TextView) convertView.findViewById(R.id.my_task_preview);
            holder.slayout = convertView.findViewById(R.id.slayout);
            // This tag is set once per new row and is not read anywhere in this adapter.
            holder.img_palyorpause.setTag(false);

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 210 over ten points per day means 21 days fill the bar; for example, 7 days gives
        // progress 70, a third of it.
        holder.pb_day.setMax(210);

        // Clock icon on the left of the time text, used for every row.
        Drawable drawable = mContext.getResources().getDrawable(
                R.drawable.clock);

        if (item != null) {
            holder.tv_morningsong.setText(item.name);
            // item.time must contain a colon; the text up to the last colon is shown, so
            // "07:30:00" appears as "07:30".
            String reslut = item.time;
            int lastfirst = item.time.lastIndexOf(":");
            holder.tv_clock.setText(reslut.substring(0, lastfirst));


            //编辑闹铃图标
            mContext.getResources().getDrawable(R.drawable.edit_habit);
            Drawable drawablen = mContext.getResources().getDrawable(
                    R.drawable.edit_habit);
            // Compound drawables need bounds set before use, otherwise they are not drawn.
            drawablen.setBounds(0, 0, drawablen.getMinimumWidth(),
                    drawablen.getMinimumHeight());
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            // Resets the edit-blocked flag on each bind so a recycled row does not keep the state
            // of the row it showed before.
            holder.tv_clock.setTag(false);
            // Rows with is_customized 2 get no edit icon, matching the click handler that ignores
            // them.
            if (item.is_customized == 2) {
                holder.tv_clock.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.tv_clock.setCompoundDrawables(drawable, null, drawablen, null);
            }

            //预览
            final ViewHolder finalHolder = holder;
            // Passes the preview view, habit id and audio URL to the listener, which handles the
            // preview itself.
            holder.my_task_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPreviewClickListener != null) {
                        onPreviewClickListener.onPreviewClick(finalHolder.my_task_preview, item.habit_id, item.mp3_url);
                    }
                }
            });

            holder.tv_clock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // is_customized 2 rows cannot change their time.
                    if (item.is_customized == 2) {
                        return;
                    }

                    // The tag is true while this row's music is playing, set in the playing branch
                    // below.
                    boolean editDisabled = (boolean) finalHolder.tv_clock.getTag();
                    if (editDisabled) {
                        return;
                    }
                    //弹出dialog设置闹钟
                    setHabitTime(item);
                }
            });

            holder.img_palyorpause.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
            //// 累计天数
            holder.tv_insistdays.setText(Html.fromHtml("已坚持<font color= '#42b2f7'>"
                    + item.day + "</font>天"));
            // Progress is day times ten; the ProgressBar clamps values above its maximum of 210.
            holder.pb_day.setProgress(item.day * 10);
            // Empty image URLs leave whatever image the recycled view already shows.
            if (Tools.isNotEmpty(item.img)) {
                // No tag yet means this view has never loaded an image, so it always loads here.
                if (Tools.isEmpty(holder.img.getTag())) {
                    Picasso.with(mContext).load(item.img)
                            .placeholder(R.drawable.default_cover)
                            .error(R.drawable.default_cover)
                            .into(holder.img);
                    holder.img.setTag(item.img);
                } else {
                    // Skips the Picasso load when the recycled view already shows this URL, which
                    // avoids flicker while scrolling.
                    if (!item.img.equals(holder.img.getTag())) {
                        Picasso.with(mContext).load(item.img)
                                .placeholder(R.drawable.default_cover)
                                .error(R.drawable.default_cover)
                                .into(holder.img);
                        holder.img.setTag(item.img);
                    }
                }
            }

            // 如果当前已执行，则显示完成状态
            if (item.status == 1) {

                holder.bg.setText("已执行");
                holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);


            } else {
                holder.bg.setText("未执行");
                holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            }


            // Tapping the row opens an editor for customized plans and the discussion screen for
            // others.
            holder.slayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // is_customized 2 rows do nothing on tap.
                    if (item.is_customized == 2) {
                        return;
                    } else if (item.is_customized == 1) {

                        Intent intent = new Intent();
                        intent.setClass(mContext, AddHabitClockActivity.class);
                        //  携带数据过去
                        intent.putExtra("isedit", true);
                        // Copies the plan into a PainPointItem so AddHabitClockActivity can open
                        // it in edit mode; enable is set to 1.
                        PainPointItem castompaint = new PainPointItem();
                        castompaint.id = item.habit_id;
                        castompaint.img = item.img;
                        castompaint.name = item.name;
                        castompaint.time = item.time;
                        castompaint.enable = 1;
                        castompaint.macid = item.macid;
                        castompaint.mp3_url = item.mp3_url;

                        intent.putExtra("custompainpoint", castompaint);
                        mContext.startActivity(intent);

                    } else {

                        // Non-customized plans are looked up by habit_id in HomeFragment's list;
                        // if the list is null, empty or has no match, nothing opens.
                        if (HomeFragment.mPainPointList != null && !HomeFragment.mPainPointList.isEmpty()) {
                            for (PainPointItem paintpoint : HomeFragment.mPainPointList) {
                                if (item.habit_id == paintpoint.id) {
                                    Intent intent = new Intent(mContext, PainPointDiscussionActivity.class);
                                    intent.putExtra("name", paintpoint.name);
                                    intent.putExtra("number", paintpoint.user_number);
                                    intent.putExtra("img", paintpoint.img);
                                    intent.putExtra("desc", paintpoint.desc);
                                    intent.putExtra("desc_short", paintpoint.desc_short);
                                    intent.putExtra("habit_id", paintpoint.id);
                                    intent.putExtra("selected", paintpoint.selected);
                                    Bundle data = new Bundle();
                                    // The ids already selected on the home screen go along so the
                                    // discussion screen can show the selected state.
                                    data.putIntegerArrayList("selected_list", HomeFragment.mSelectedPainPointIds);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtras(data);
                                    mContext.startActivity(intent);
                                    // Stops at the first match, so only one screen opens even if
                                    // ids repeat.
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }


        // Made clickable by default; the branches below narrow this for the matching row or turn
        // it off for all others.
        holder.img_palyorpause.setClickable(true);
        // Only the row whose id and is_customized both equal those of the current HabitMedia gets
        // play controls.
        if (mHabitMusic != null && mHabitMusic.id == item.id && mHabitMusic.is_customized == item.is_customized) {
            playState = mHabitMusic.playstatus;

            // When LeConfig.marker is 2 the state comes from PlayState, otherwise from playstatus.
            if (LeConfig.marker == 2) {
                playState = mHabitMusic.PlayState;
            } else {
                playState = mHabitMusic.playstatus;
            }

            holder.img_palyorpause.setVisibility(View.VISIBLE);

            // Executed rows start with a grey, non-clickable play button; the checks below can
            // turn it back on.
            if (item.status == 1) {

                holder.bg.setText("已执行");
                holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                holder.img_palyorpause.setClickable(false);

                holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
                if (Tools.isNotEmpty(mHabitMusic.playtime)) {
                    // A playtime containing either done marker restores the normal edit icon and
                    // unblocks time editing.
                    if (mHabitMusic.playtime.contains("已执行") || mHabitMusic.playtime.contains("已完成")) {
                        holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        holder.bg.setText("已执行");
                        holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        holder.img_palyorpause.setClickable(false);
                        holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
                        Drawable drawable_1 = mContext.getResources().getDrawable(R.drawable.edit_habit);
                        drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                                drawable_1.getMinimumHeight());
                        holder.tv_clock.setCompoundDrawables(drawable, null, drawable_1, null);
                        holder.tv_clock.setTag(false);
                    }
                }


                // With a known play state, rows whose is_customized is not 0 get an active play or
                // pause icon and block time editing.
                if (Tools.isNotEmpty(playState)) {

                    if (item.is_customized != 0) {
                        holder.img_palyorpause.setClickable(true);

                        if (playState.contains("playing")) {
                            holder.img_palyorpause.setBackgroundResource(R.drawable.pause_blue);
                        } else {
                            holder.img_palyorpause.setBackgroundResource(R.drawable.play_blue);
                        }
                        Drawable drawable_1 = mContext.getResources().getDrawable(R.drawable.edit_habit_disable);
                        drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                                drawable_1.getMinimumHeight());
                        holder.tv_clock.setCompoundDrawables(drawable, null, drawable_1, null);
                        holder.tv_clock.setTag(true);
                    }


                }

                // Repeats the done check after the play state block so a finished playtime always
                // wins, leaving the button grey and editing open.
                if (Tools.isNotEmpty(mHabitMusic.playtime)) {
                    if (mHabitMusic.playtime.contains("已执行") || mHabitMusic.playtime.contains("已完成")) {
                        holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        holder.bg.setText("已执行");
                        holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        holder.img_palyorpause.setClickable(false);
                        holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
                        Drawable drawable_1 = mContext.getResources().getDrawable(R.drawable.edit_habit);
                        drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                                drawable_1.getMinimumHeight());
                        holder.tv_clock.setCompoundDrawables(drawable, null, drawable_1, null);
                        holder.tv_clock.setTag(false);
                    }
                }
                // setOnClickListener makes a view clickable, so the state chosen above is saved
                // here and put back after the listener is attached.
                final boolean playClickable = holder.img_palyorpause.isClickable();
                holder.img_palyorpause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When LeConfig.marker is 2 the pause or resume command is sent as JSON
                        // over the socket connection.
                        if (LeConfig.marker == 2) {

                            // playState is read at click time from the field, so a row shows the
                            // state seen at bind time but acts on the current field.
                            if (Tools.isNotEmpty(playState) && playState.contains("playing")) {
                                JSONObject pausejson = new JSONObject();
                                try {
                                    pausejson.put("code", 202);
                                    pausejson.put("act", "ctlvideo");
                                    pausejson.put("data", "pause");
                                    SocketThreadManager.getInstance().send(pausejson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                JSONObject startjson = new JSONObject();
                                try {
                                    startjson.put("code", 202);
                                    startjson.put("act", "ctlvideo");
                                    startjson.put("data", "resume");
                                    SocketThreadManager.getInstance().send(startjson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // Otherwise the command goes through ImHelper, and only when it exists
                            // and is logged in; otherwise the click sends nothing.
                            ImHelper imhelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
                            if (imhelper != null && imhelper.isLogin()) {
                                if (Tools.isNotEmpty(playState) && playState.contains("playing")) {
                                    JSONObject pausejson = new JSONObject();
                                    try {
                                        pausejson.put("code", "app");
                                        pausejson.put("act", "habit_pause");
                                        pausejson.put("data", "");
                                        imhelper.send(pausejson.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    JSONObject startjson = new JSONObject();
                                    try {
                                        startjson.put("code", "app");
                                        startjson.put("act", "habit_start");
                                        startjson.put("data", "");
                                        imhelper.send(startjson.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Any running preview is stopped after the command is sent; this listener
                        // is called only for executed rows.
                        if (onPreviewClickListener != null) {
                            onPreviewClickListener.onStopPreview();
                        }
                    }
                });
                // Restores clickability that the setOnClickListener call above may have turned on.
                holder.img_palyorpause.setClickable(playClickable);
            } else {
                // A matching row that is not executed is shown as playing, in a smaller 7sp font
                // unless playtime marks it done.
                holder.bg.setText("播放中");

                if (Tools.isNotEmpty(mHabitMusic.playtime)
                        && (mHabitMusic.playtime.contains("已执行") || mHabitMusic.playtime.contains("已完成"))) {
                    holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    holder.bg.setText("已执行");
                } else {
                    holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                }


                // With a known play state the icon follows it and time editing is blocked, for any
                // is_customized value.
                if (Tools.isNotEmpty(playState)) {
                    if (playState.contains("playing")) {
                        holder.img_palyorpause.setBackgroundResource(R.drawable.pause_blue);
                    } else {
                        holder.img_palyorpause.setBackgroundResource(R.drawable.play_blue);
                    }
                    Drawable drawable_1 = mContext.getResources().getDrawable(R.drawable.edit_habit_disable);
                    drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                            drawable_1.getMinimumHeight());
                    holder.tv_clock.setCompoundDrawables(drawable, null, drawable_1, null);
                    holder.tv_clock.setTag(true);
                }

                // A done marker in playtime overrides the playing look: grey button, not
                // clickable, editing open again.
                if (Tools.isNotEmpty(mHabitMusic.playtime)) {
                    if (mHabitMusic.playtime.contains("已执行") || mHabitMusic.playtime.contains("已完成")) {
                        holder.bg.setText("已执行");
                        holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        holder.img_palyorpause.setClickable(false);
                        holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
                        Drawable drawableedit = mContext.getResources().getDrawable(
                                R.drawable.edit_habit);
                        drawableedit.setBounds(0, 0, drawableedit.getMinimumWidth(),
                                drawableedit.getMinimumHeight());

                        holder.tv_clock.setCompoundDrawables(drawable, null, drawableedit, null);
                        holder.tv_clock.setTag(false);
                    }
                }
                // Same save and restore of clickability around setOnClickListener as in the
                // executed branch.
                final boolean playClickable = holder.img_palyorpause.isClickable();
                // Same commands as the executed branch, but this handler does not stop the
                // preview.
                holder.img_palyorpause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LeConfig.marker == 2) {

                            if (Tools.isNotEmpty(playState) && playState.contains("playing")) {
                                JSONObject pausejson = new JSONObject();
                                try {
                                    pausejson.put("code", 202);
                                    pausejson.put("act", "ctlvideo");
                                    pausejson.put("data", "pause");
                                    SocketThreadManager.getInstance().send(pausejson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                JSONObject startjson = new JSONObject();
                                try {
                                    startjson.put("code", 202);
                                    startjson.put("act", "ctlvideo");
                                    startjson.put("data", "resume");
                                    SocketThreadManager.getInstance().send(startjson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            ImHelper imhelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
                            if (imhelper != null && imhelper.isLogin()) {
                                if (Tools.isNotEmpty(playState) && playState.contains("playing")) {
                                    JSONObject pausejson = new JSONObject();
                                    try {
                                        pausejson.put("code", "app");
                                        pausejson.put("act", "habit_pause");
                                        pausejson.put("data", "");
                                        imhelper.send(pausejson.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    JSONObject startjson = new JSONObject();
                                    try {
                                        startjson.put("code", "app");
                                        startjson.put("act", "habit_start");
                                        startjson.put("data", "");
                                        imhelper.send(startjson.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
                holder.img_palyorpause.setClickable(playClickable);
            }
        } else {
            // Rows that do not match the current HabitMedia get a grey play button that cannot be
            // clicked.
            holder.img_palyorpause.setClickable(false);
            holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
        }


        return convertView;
    }

    /**
     * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<HabitPlan> mList) {
        this.mList = mList;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener l) {
        onPreviewClickListener = l;
    }

    public void setOnSetAlarmListener(OnSetAlarmListener m) {
        mOnSetAlarmListener = m;
    }

    // 更新数据
    public void updateListData(ArrayList<HabitPlan> mdata) {
        // Same effect as setData: swaps the list reference and leaves the refresh to the caller.
        this.mList = mdata;
    }

    // 当有音乐开始播放的时候根据数据变化刷新界面
    public void updatePlayingInfo(HabitMedia mhabitMusic) {
        // Stores the new playing item and redraws all visible rows so the matching one picks up
        // the play controls.
        this.mHabitMusic = mhabitMusic;
        notifyDataSetChanged();
    }

    // 修改闹钟的回调

    public interface OnSetAlarmListener {
        /**
         * Called after the server reports success for a new start time; the adapter does not
         * reload its own data.
         */
        void finishSetAlarm();
    }

}
