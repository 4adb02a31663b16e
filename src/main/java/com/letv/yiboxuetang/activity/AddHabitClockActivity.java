/*
 * Builds a habit form that is either empty or filled from the passed habit, then saves it in one
 * background task. The optional picture is uploaded first, and the returned path is sent as img.
 * The habit itself is then sent by PUT to its id when editing, or by POST when adding. The picture
 * arrives through onNewIntent, because ImageChooseActivity reopens this same instance. The sound
 * list loads once in onCreate, and save reads its selection; if the list never loaded, no sound is
 * sent.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyStoryAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.model.LeHotDynamicItem;
import com.letv.yiboxuetang.model.LeHotDynamicItemWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.PainPointItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImageDisplayer;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomTimeDialog;
import com.squareup.picasso.Picasso;

import org.droidparts.annotation.inject.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds a custom habit, or edits one (extras isedit, custompainpoint): its name, daily time, picture
 * (picked through ImageBucketChooseActivity, handed back by onNewIntent) and sound (one of the
 * parent's own stories). Saving stores it and returns RESULT_OK.
 */
public class AddHabitClockActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.habit_name)
    private EditText habit_name;
    @InjectView(id = R.id.habit_time, click = true)
    private TextView habit_time;
    @InjectView(id = R.id.habit_img, click = true)
    private ImageView habit_img;
    @InjectView(id = R.id.story_list)
    private ListView story_list;
    @InjectView(id = R.id.save_btn, click = true)
    private Button save_btn;

    /**
     * Null in add mode. When set, save sends a PUT to this habit's id instead of a POST.
     */
    private PainPointItem mHabit;
    /**
     * Set only by onNewIntent. When it is non-null, save uploads this file before sending the
     * habit; when it is null, no img parameter is sent.
     */
    private String mImagePath;
    /**
     * Stays null until the story list loads. Save treats null as "no sound chosen".
     */
    private MyStoryAdapter mStoryAdapter;
    /**
     * Kept as a field because the positive-button listener gets only the hour and minute, not the
     * dialog, so it must dismiss the dialog through this reference.
     */
    private CustomTimeDialog timeDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_habit_clock);
        boolean isEdit = getIntent().getBooleanExtra("isedit", false);
        // custompainpoint is read only when isedit is true. Without that flag the screen opens in
        // add mode even if a habit was passed.
        mHabit = isEdit ? (PainPointItem) getIntent().getSerializableExtra("custompainpoint") : null;
        setTitle(mHabit != null ? "编辑习惯" : "添加习惯");
        if (mHabit != null) {
            habit_name.setText(mHabit.name);
            // Only the first five characters are shown, so a stored "07:30:00" becomes "07:30".
            // This matches the HH:mm text the time dialog writes. Shorter values leave the field
            // empty.
            if (Tools.isNotEmpty(mHabit.time) && mHabit.time.length() >= 5) {
                habit_time.setText(mHabit.time.substring(0, 5));
            }
            if (Tools.isNotEmpty(mHabit.img)) {
                // A value starting with "http" is loaded as it is. Anything else is treated as a
                // server-relative path and prefixed with HOST_RESOURCE.
                Picasso.with(this).load(mHabit.img.startsWith("http") ? mHabit.img : HttpUtils.HOST_RESOURCE + mHabit.img)
                        .placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(habit_img);
            }
        }
        loadStories();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        @SuppressWarnings("unchecked")
        List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("image_list");
        if (images != null && !images.isEmpty()) {
            mImagePath = images.get(0).sourcePath;
            ImageDisplayer.getInstance(this).displayBmp(habit_img, images.get(0).thumbnailPath, mImagePath);
        }
    }

    /**
     * Prefers the app's in-memory user and falls back to Tools.restoreLeUser when that is null.
     */
    private LeUser user() {
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        return user == null ? Tools.restoreLeUser() : user;
    }

    /**
     * Fetches only page 1 of the member's dubs, so stories beyond that page never appear in the
     * list.
     */
    private void loadStories() {
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", user().sno);
                params.put("key", "YOUR_API_KEY");
                params.put("member_id", user().id);
                params.put("page", 1);
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/dub", params, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                LeHotDynamicItemWrapper wrapper = result.isSuccess()
                        ? JsonSerializer.getInstance().deserialize(result.data, LeHotDynamicItemWrapper.class) : null;
                // On a failed request or missing data, no adapter is set, mStoryAdapter stays
                // null, and save then sends no mp3_url.
                if (wrapper != null && wrapper.data != null) {
                    mStoryAdapter = new MyStoryAdapter(AddHabitClockActivity.this,
                            new ArrayList<LeHotDynamicItem>(wrapper.data));
                    story_list.setAdapter(mStoryAdapter);
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        if (v == habit_time) {
            CustomTimeDialog.Builder builder = new CustomTimeDialog.Builder(this);
            builder.setTitle("设置每次启动时间").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new CustomTimeDialog.Builder.OnOkClickListener() {
                @Override
                public void onClickOk(int hour, int min) {
                    timeDlg.dismiss();
                    // Zero-pads both parts, for example hour 7 and minute 5 give "07:05". Save
                    // sends this text as the time.
                    habit_time.setText(String.format("%02d:%02d", hour, min));
                }
            });
            timeDlg = builder.create();
            timeDlg.show();
        } else if (v == habit_img) {
            Intent intent = new Intent(this, ImageBucketChooseActivity.class);
            // Asks the image chooser flow for a single image. The chosen image comes back through
            // onNewIntent, not through an activity result.
            intent.putExtra("classFrom", AddHabitClockActivity.class.toString());
            intent.putExtra("can_add_image_size", 1);
            startActivity(intent);
        } else if (v == save_btn) {
            save();
        }
    }

    private void save() {
        final String name = habit_name.getText().toString().trim();
        // The time is whatever text habit_time holds. It stays empty until the dialog sets it or
        // onCreate fills it in edit mode.
        final String time = habit_time.getText().toString();
        if (Tools.isEmpty(name)) {
            toastShow("请输入习惯名称");
            return;
        }
        if (Tools.isEmpty(time)) {
            toastShow("请设置时间");
            return;
        }
        // The selection is read on the UI thread before the task starts. A selected_position below
        // zero means no sound, and the habit is saved without mp3_url.
        final LeHotDynamicItem story = mStoryAdapter == null || mStoryAdapter.selected_position < 0 ? null
                : mStoryAdapter.getItem(mStoryAdapter.selected_position);
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", user().sno);
                params.put("key", "YOUR_API_KEY");
                if (mImagePath != null) {
                    params.put("module", "operation/habit");
                    // The upload reuses the same params map. The sno, key and module parameters go
                    // with the file in the Filedata field.
                    ResponseResult upload = HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader",
                            params, "Filedata", mImagePath, "POST");
                    // A failed upload is returned as the task's result, so the habit is not saved
                    // and onRecieveData shows the upload's error text.
                    if (!upload.isSuccess()) {
                        return upload;
                    }
                    // module is used only by the uploader, so it is removed before the same map is
                    // sent to the habit API. The upload's data, the stored path, is sent as img.
                    params.remove("module");
                    params.put("img", upload.data);
                }
                params.put("name", name);
                params.put("time", time);
                if (story != null) {
                    params.put("mp3_url", story.av);
                }
                if (mHabit != null) {
                    // The edit URL carries the habit id, for example id 12 gives
                    // habits_customized/12.
                    return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized/"
                            + mHabit.id, params, "PUT");
                }
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized",
                        params, "POST");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    // RESULT_OK lets the caller know a habit was stored. On failure the screen
                    // stays open and shows a toast only when the error text is non-null.
                    setResult(RESULT_OK);
                    finish();
                } else if (Tools.isNotNullStr(result.data)) {
                    toastShow(result.data);
                }
            }
        }).execute();
    }
}
