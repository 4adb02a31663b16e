/*
 * Shows the account's photo clouds in a list whose adapter is bound once to a single list object.
 * Every load refills that object in place. Loading happens in onCreate and again after any child
 * screen returns RESULT_OK. That covers both the publish screen (request 100) and album screens. A
 * failed load leaves the old entries shown and toasts the response text.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.BabyPhotoCloudAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.PhotoInfoAlbum;
import com.letv.yiboxuetang.model.PhotoInfoAlbumWrapper;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import org.droidparts.annotation.inject.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 宝宝云相册: the account's photo clouds. An album opens its photo wall (request 101), "发布"
 * opens PublishActivity; the list reloads when either returns RESULT_OK.
 */
public class BabyPhotoCloudActivity extends BaseActivity {

    @InjectView(id = R.id.listView1)
    private ListView listView1;
    /**
     * Shared with the adapter from onCreate onward. It is refilled rather than replaced, so the
     * adapter keeps seeing the current contents.
     */
    private final ArrayList<PhotoInfoAlbum> mList = new ArrayList<PhotoInfoAlbum>();
    private BabyPhotoCloudAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpic_layout);
        setTitle("宝宝云相册");
        setRightTextColor(R.color.white_color);
        setRightText("发布");
        setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100. onActivityResult checks only the result code, so this code is
                // not compared anywhere here.
                startActivityForResult(new Intent(BabyPhotoCloudActivity.this, PublishActivity.class), 100);
            }
        });
        mAdapter = new BabyPhotoCloudAdapter(this, mList);
        listView1.setAdapter(mAdapter);
        load();
    }

    private void load() {
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The sno comes from the stored user via Tools.restoreLeUser, not from the app's
                // in-memory user.
                map.put("sno", Tools.restoreLeUser().sno);
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/photocloud", map, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                PhotoInfoAlbumWrapper page = result.isSuccess()
                        ? JsonSerializer.getInstance().deserialize(result.data, PhotoInfoAlbumWrapper.class) : null;
                // Both a failed request and a body without data end up here. The list keeps its
                // previous contents.
                if (page == null || page.data == null) {
                    toastShow(result.data);
                    return;
                }
                // The list is cleared and refilled so a reload replaces the old entries instead of
                // appending to them.
                mList.clear();
                mList.addAll(page.data);
                mAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_OK triggers a full reload, whatever its request code.
        if (resultCode == RESULT_OK) {
            load();
        }
    }
}
