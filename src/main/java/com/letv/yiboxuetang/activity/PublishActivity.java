/*
 * Lets the user build a photo post from a shared static list of images, a shoot date and an
 * optional title, then upload it. The image list is restored from the "pref_temp_images"
 * preference when the activity is created or gets a new intent, and saved there on pause and on
 * instance-state save. Tapping send uploads each image as its own task and collects the returned
 * URLs into a JSON array string. Once the success count reaches the list size, that string is
 * posted with the title and date on an io thread, and a successful reply clears the list and
 * finishes.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.letv.yiboxuetang.util.CustomConstants;
import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.ImagePublishAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.YearMonthDayPicker2;
import com.letv.yiboxuetang.widget.CustomCommonDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PublishActivity extends BaseActivity {

	private GridView mGridView;
	private View rel_choosedate;
	@InjectView(id = R.id.edit_box)
	private EditText edit_box;
	private TextView sendTv,cancelTv,tv_choosedate;
	private ImagePublishAdapter mAdapter;
	/**
	 * Static, so every instance of this activity shares it and it outlives finish(). Only send
	 * success and the discard buttons clear it.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private static final int TAKE_PICTURE = 0;
	private String selectDateString;
	/**
	 * JSON array text built by hand. Each successful upload appends its quoted URL and a comma,
	 * and each send resets it to "[".
	 */
	private String jsonUrl="[";
	/**
	 * Limit minus the current count, clamped at zero. With a limit of 9 and 4 images this gives 5,
	 * and with 10 images it gives 0.
	 */
	private int getAvailableSize() {
		int availSize = CustomConstants.MAX_IMAGE_SIZE - mDataList.size();
		return availSize >= 0 ? availSize : 0;
	}
	/**
	 * Number of successful uploads in the current send, compared against the list size to decide
	 * when to post.
	 */
	int total;
	/**
	 * Null-safe count. It also equals the grid position just after the last image, which the click
	 * handler treats as the add cell.
	 */
	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * Replaces mDataList with a newly parsed list only when the preference holds non-empty text.
	 * Otherwise the current list stays.
	 */
	private void getTempFromPref() {
		SharedPreferences pref = getSharedPreferences("myApp",
				Activity.MODE_PRIVATE);
		String jsonData = pref.getString("pref_temp_images", null);
		if (!TextUtils.isEmpty(jsonData)) {
			mDataList = JSON.parseArray(jsonData, ImageItem.class);
		}
	}

	/**
	 * The restored list comes first and images passed in the "image_list" extra are appended after
	 * it.
	 */
	private void initData() {
		getTempFromPref();
		List<ImageItem> extraList = (List<ImageItem>) getIntent()
				.getSerializableExtra("image_list");
		if (extraList != null) {
			mDataList.addAll(extraList);
		}
	}

	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * getTempFromPref can swap in a new list object, so the adapter is handed the current list
	 * through updateData. That step is skipped when the list is empty.
	 */
	private void processExtraData() {
		Intent extraData = getIntent();
		if (extraData != null) {
			getTempFromPref();
			List<ImageItem> extraList = (List<ImageItem>) getIntent()
					.getSerializableExtra("image_list");
			if (extraList != null) {
				mDataList.addAll(extraList);
			}
			if (mAdapter != null && mDataList != null && !mDataList.isEmpty()) {
				mAdapter.updateData(mDataList);
			}
		}
	}

	private void removeTempFromPref() {
		SharedPreferences pref = getSharedPreferences("myApp",
				Activity.MODE_PRIVATE);
		// commit() writes synchronously, so the removal is stored before the uploads start.
		pref.edit().remove("pref_temp_images").commit();
	}

	private void saveTempToPref() {
		SharedPreferences pref = getSharedPreferences("myApp",
				Activity.MODE_PRIVATE);
		String prefString = JSON.toJSONString(mDataList);
		pref.edit().putString("pref_temp_images", prefString).commit();
	}

	@SuppressLint("SimpleDateFormat")
	public void initView() {
		rel_choosedate = findViewById(R.id.rel_choosedate);
		rel_choosedate.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				// On confirm, the picker's date string is kept for the "shoot" field and its
				// display form is shown.
				final YearMonthDayPicker2 picker = new YearMonthDayPicker2(PublishActivity.this);
				picker.build(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						selectDateString = picker.getSelectDateString();
						tv_choosedate.setText(picker.getSelectedDate2());
					}
				}, null);
				picker.show();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell at index getDataSize() is the add cell. It opens the bucket chooser
				// with the number of images that can still be added.
				if (position == getDataSize()) {
					Intent intent = new Intent(PublishActivity.this,
							ImageBucketChooseActivity.class);
					// 获取现在还能添加图片的数目
					intent.putExtra("can_add_image_size", getAvailableSize());
					startActivity(intent);
				} else {
					Intent intent = new Intent(PublishActivity.this,
							ImageZoomActivity.class);
					// Passes the list itself as the Serializable extra, along with the tapped
					// index, to the zoom screen.
					intent.putExtra("image_list",
							(Serializable) mDataList);
					intent.putExtra("current_img_position", position);
					startActivity(intent);
				}
			}
		});
		sendTv = (TextView) findViewById(R.id.tv_publish);
		cancelTv = (TextView) findViewById(R.id.tv_cancel);
		tv_choosedate = (TextView) findViewById(R.id.tv_choosedate);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. On March 5 it returns 2, which is shown as
		// 3月.
		String trainTimeString = c.get(Calendar.YEAR) + "年"+ (c.get(Calendar.MONTH) + 1)+"月"+ c.get(Calendar.DAY_OF_MONTH)+"日";
		tv_choosedate.setText(trainTimeString);
		// Default shoot value is the current time in "yyyy-MM-dd HH:mm:ss", used until the picker
		// replaces it.
		selectDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		sendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The saved copy is dropped before the empty check, so even an empty send clears
				// it.
				removeTempFromPref();
				if (mDataList == null || mDataList.isEmpty()) {
					return;
				}
				showloading("");
				// Both accumulators are reset so a repeated send starts with a fresh count and
				// array.
				total = 0;
				jsonUrl = "[";
				// One task per image. URLs are appended in the order onRecieveData receives the
				// responses, not necessarily in list order.
				for (final ImageItem i : mDataList) {
					new CustomAsyncTask(PublishActivity.this,
							new IAsyncTask() {

								@Override
								public ResponseResult doInbackground(
										Activity activity) {
									LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
									HashMap<String, String> map = new HashMap<String, String>();
									// Multipart form fields. The file goes under "Filedata", read
									// from the item's sourcePath.
									map.put("mobile", user.id);
									map.put("key", "YOUR_UPLOAD_KEY");
									map.put("module", "member/photocloud");
									ResponseResult response = HttpUtils
											.startUploadRequest(
													HttpUtils.API_URL
															+ "/api/2.0/uploader",
													map, "Filedata",
													i.sourcePath, "POST");

									return response;

								}

								@Override
								public void onRecieveData(
										Activity activity,
										ResponseResult response) {
									// Only successful responses add to total and jsonUrl.
									if (response!=null&&response.isSuccess()) {
										total=total+1;
										jsonUrl=jsonUrl+"\""+response.data+"\""+",";
										// With 3 images, jsonUrl ends as ["a","b","c", after the
										// third success. The trailing comma is cut and "]" added,
										// giving ["a","b","c"].
										if(total==mDataList.size()){
											jsonUrl=jsonUrl.substring(0, jsonUrl.length()-1)+"]";
											// The post request runs on Schedulers.io() and its
											// result is delivered on the main thread.
											Async.start(new Func0<ResponseResult>() {

												@Override
												public ResponseResult call() {
													LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
													HashMap<String, String> map = new HashMap<String, String>();
													map.put("sno", user.sno);
													map.put("urls", jsonUrl);
													// The title is sent only when the edit box has text.
													if (Tools.isNotEmpty(edit_box.getText().toString())) {
														map.put("title", edit_box.getText().toString());
													}
													map.put("shoot", selectDateString);
													
													ResponseResult response = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/photocloud",
																	map, "POST");
													return response;
												}
											}).subscribeOn(Schedulers.io())
											.observeOn(AndroidSchedulers.mainThread())
											.filter(new Func1<ResponseResult, Boolean>() {

												@Override
												public Boolean call(ResponseResult response) {
													// Null, empty or unsuccessful replies dismiss the
													// loading indicator, show a toast and are filtered
													// out, so the subscriber sees only a successful
													// reply.
													if (response == null
															|| !Tools.isNotEmpty(response)
															|| !response.isSuccess()) {
														dismissLoading();
														toastShow("上传失败!");
														return false;
													}
													return true;
												}

											}).doOnCompleted(new Action0() {

												@Override
												public void call() {

												}

											}).subscribe(new Action1<ResponseResult>() {

												@Override
												public void call(
														ResponseResult response) {

													// Success path: report RESULT_OK, empty the shared
													// list so a later open starts fresh, and close.
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															if (Tools.isNotEmpty(edit_box.getText().toString())) {
																
															}
															dismissLoading();
															toastShow("上传完毕!");
															Intent intent = new Intent();
															setResult(RESULT_OK,intent);
															mDataList.clear();
															finish();
														}

													});

												}
											});
											
										}
									}
								}
							})
							.execute("请检查网络连接!");
				}
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Nothing chosen closes at once. Otherwise a dialog asks first: "放弃" clears the
				// list and closes, and "继续编辑" only dismisses the dialog.
				if (mDataList == null || mDataList.isEmpty()) {
					finish();
				}else{
					new CustomCommonDialog.Builder(PublishActivity.this)
					.setMessage("您已经进行了修改，确认放弃本次修改吗？")
					.setTitle("提示")
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mDataList.clear();
									finish();
								}
							})

					.setPositiveButton("继续编辑",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})

					.create().show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same confirmation as cancel whenever images exist. Returning true consumes
		// the key so the activity stays open until the user chooses.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDataList == null || mDataList.isEmpty()) {
				return super.onKeyDown(keyCode, event);
			}
			new CustomCommonDialog.Builder(PublishActivity.this)
					.setMessage("您已经进行了修改，确认放弃本次修改吗？")
					.setTitle("提示")
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mDataList.clear();
									finish();
								}
							})

					.setPositiveButton("继续编辑",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})

					.create().show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Adds the captured image only if there is room, the result is OK and path is
			// non-empty.
			if (mDataList.size() < CustomConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK
					&& !TextUtils.isEmpty(path)) {
				ImageItem item = new ImageItem();
				item.sourcePath = path;
				mDataList.add(item);
			}
			break;
		}
	}

	/**
	 * File path read by the TAKE_PICTURE result branch.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_publish);
		hideTitleView();
		// initData runs before initView so the adapter is built on the restored list.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid so items added through onActivityResult or the shared list since the
		// last pause are shown.
		notifyDataChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persisting on every pause lets initData or processExtraData restore the selection later.
		saveTempToPref();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// processExtraData reads getIntent(), so the new intent must be set first.
		setIntent(intent);
		processExtraData();
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Result code 0 is Activity.RESULT_CANCELED.
		setResult(0, new Intent());
		finish();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list here as well so a state save also persists the selection.
		saveTempToPref();
	}
}
