/*
 * Lists the images passed in the "imagelist" extra and opens a zoom viewer at the tapped position.
 * The top-right menu icon opens a PopWindow whose callbacks delete or share the photo cloud named
 * by the first item's photo_cloud_id. Delete asks for confirmation, then sends an HTTP DELETE
 * through CustomAsyncTask. On success it returns RESULT_OK and finishes; otherwise it shows the
 * response data as a toast.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.ImageListAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.PopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;

/**
 * Implementing the PopWindow listener routes the popup's delete, cancel and share choices to the
 * methods below.
 */
public class WallPicActivity extends BaseActivity implements PopWindow.OnMenuClickListener {
	@InjectView(id = R.id.listView1)
	private ListView listView1;
	private ImageListAdapter mAdapter;
	/**
	 * Shared by the adapter, the zoom viewer and the delete and share actions. Delete and share
	 * read item 0, so they need a non-empty list.
	 */
	private ArrayList<ImageItem> imagelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpic_layout);
		setTitle("照片墙");
		img_upright.setVisibility(View.VISIBLE);
		img_upright.setImageResource(R.drawable.three_circle_point);
		img_upright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new popup is built on each tap and anchored below the menu icon.
				PopWindow pop3 = new PopWindow(WallPicActivity.this);
				pop3.setOnMenuClickListener(WallPicActivity.this);
				pop3.showPopupWindow(img_upright);
			}
		});
		// An unchecked cast, so the extra must hold an ArrayList of ImageItem.
		imagelist = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imagelist");
		mAdapter = new ImageListAdapter(this, imagelist);
		listView1.setAdapter(mAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent1 = new Intent(WallPicActivity.this, ImageZoomActivity2.class);
				// The whole list goes with the tapped position, so the viewer can start at that
				// image.
				intent1.putExtra("image_list", imagelist);
				intent1.putExtra("current_img_position", position);
				startActivity(intent1);
			}

		});
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClickDelete() {
		new CustomCommonDialog.Builder(this)
				.setMessage("确定要删除吗？删除后不可恢复。")
				.setTitle("删除提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// The dialog is final so the response callback can dismiss it once the delete
					// succeeds.
					public void onClick(final DialogInterface dialog, int which) {
						new CustomAsyncTask(WallPicActivity.this, new IAsyncTask() {

							@Override
							public ResponseResult doInbackground(Activity activity) {
								// Falls back to the stored user when the app holds none; the
								// user's sno is sent as the request parameter.
								LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
								if (user == null) {
									user = Tools.restoreLeUser();
								}
								Map<String, String> requestdata = new HashMap<String, String>();
								requestdata.put("sno", user.sno);
								// Only the first item's cloud id is used. For example,
								// photo_cloud_id 42 gives API_URL +
								// "/api/2.0/member/photocloud/42".
								return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/photocloud/" + imagelist.get(0).photo_cloud_id,
										requestdata, "DELETE");
							}

							@Override
							public void onRecieveData(Activity activity, ResponseResult result) {
								if (result.isSuccess()) {
									dialog.dismiss();
									Intent i = new Intent();
									// RESULT_OK tells the launching activity that the delete
									// succeeded.
									WallPicActivity.this.setResult(Activity.RESULT_OK, i);
									WallPicActivity.this.finish();
								} else {
									toastShow(result.data);
								}
								// The loading indicator is dismissed on both success and failure.
								dismissLoading();
							}

						}).execute();
					}
				}).create().show();
	}

	@Override
	public void onClickCancel() {

	}

	@Override
	public void onClickShare() {
		Intent i = new Intent(WallPicActivity.this, SharePopupWindow.class);
		// The link is the photoshare_url string with the first item's cloud id appended.
		i.putExtra("Sharedlink", getString(R.string.photoshare_url) + imagelist.get(0).photo_cloud_id);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// 0 is the value of Activity.RESULT_CANCELED.
		setResult(0, new Intent());
		WallPicActivity.this.finish();
		super.onDestroy();
	}

}
