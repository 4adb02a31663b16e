/*
 * Manages the teachers bound to the current user. It loads the bound list into a list adapter,
 * binds a new teacher through a two-field code dialog, and deletes checked teachers after a
 * confirmation. The bottom bar's visibility doubles as the edit-mode flag. The top-right button
 * and the popup's edit item both check it, either leaving edit mode and clearing every check or
 * entering it. mTeacherItemList and mMyListDevicesAdapter are shared by loading, selection and
 * deletion, and every network call runs through CustomAsyncTask.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyListDevicesAdapter;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.TeacherItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.CustomEditDialog;
import com.letv.yiboxuetang.widget.PopWinShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class AddTeacherListActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.listview_devices)
	private ListView listview_devices;
	// Latest list parsed from the server; the isChecked flags of its items hold the selection that
	// deleteTeacher reads.
	ArrayList<TeacherItem> mTeacherItemList;
	@InjectView(id = R.id.bottomlyt)
	private LinearLayout bottomlyts;
	@InjectView(id = R.id.select, click = true)
	private Button select;
	@InjectView(id = R.id.delete, click = true)
	private Button delete;
	private MyListDevicesAdapter mMyListDevicesAdapter;
	// Popup menu with add and edit items, built on first use and reused after that.
	PopWinShare popWinShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.teacherlist);
		setTitle("宝宝的老师");

		initUpRightBtn();

		// The list is fetched once on create and again after each successful bind.
		loadBindedTeacherList();
	}

	/**
	 * 绑定老师
	 */
	private void bindTeacher(final String teacherTel, final String bindCode, final DialogInterface dialog) {

		CustomAsyncTask asyncTask = new CustomAsyncTask(AddTeacherListActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {

				Map<String, Object> params = new HashMap<String, Object>();
				// The sno comes from mGlobalLeUser first, then the app's current user, then the
				// user restored from storage.
				if (mGlobalLeUser != null) {
					params.put("sno", mGlobalLeUser.sno);
				} else {
					LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
					if (leUser == null) {
						leUser = Tools.restoreLeUser();
					}
					params.put("sno", leUser.sno);
				}
				params.put("key", "API_KEY_PLACEHOLDER");
				// teacher_id carries the dialog's first field and code its second, in the order
				// the positive button passes them.
				params.put("teacher_id", teacherTel);
				params.put("code", bindCode);

				String url = HttpUtils.API_URL + "/api/2.0/teacher/teacher_machine/bind_teacher_bycode";

				return HttpUtils.startRequest(url, params, "POST");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult responseResult) {
				// Success counts only with a non-empty body; the input dialog then closes and the
				// list reloads to show the new teacher. On failure the dialog stays open for
				// correction, and any server message is toasted.
				if (responseResult.isSuccess() && Tools.isNotNullStr(responseResult.data)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					loadBindedTeacherList();
				} else {
					if (Tools.isNotNullStr(responseResult.data)) {
						toastShow(responseResult.data);
					}
				}

			}
		});
		asyncTask.execute();

	}

	private void initUpRightBtn() {
		mBackImageButton.setImageResource(R.drawable.black_back);
		img_upright.setVisibility(View.VISIBLE);
		img_upright.setBackgroundResource(R.drawable.add_habit_icon);
		img_upright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open bottom bar means edit mode, so this tap leaves it: the adapter returns
				// to normal, every check is cleared so no old selection reaches the next delete,
				// and the back button comes back.
				if (bottomlyts.isShown()) {
					bottomlyts.setVisibility(View.GONE);
					img_upright.setImageResource(R.drawable.add_habit_icon);

					if (mMyListDevicesAdapter != null) {
						mMyListDevicesAdapter.setEditor(false);
						mMyListDevicesAdapter.notifyDataSetChanged();

						if (mTeacherItemList != null) {
							for (TeacherItem c : mTeacherItemList) {
								c.isChecked = false;
							}

						}
					}
					getbtn_right().setBackgroundResource(R.drawable.edit_btn);
					mBackImageButton.setVisibility(View.VISIBLE);
				} else {

					// Outside edit mode the tap opens the menu instead. The menu is built once at
					// 160dp square and dismisses itself when its content view loses focus.
					if (popWinShare == null) {
						OnClickLintener listener = new OnClickLintener();
						popWinShare = new PopWinShare(AddTeacherListActivity.this, listener,
								Tools.getPixelByDip(AddTeacherListActivity.this, 160),
								Tools.getPixelByDip(AddTeacherListActivity.this, 160));

						// 监听菜单的关闭事件
						popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus == false) {
									popWinShare.dismiss();
								}
							}
						});

					}
					// Focus is enabled before showAsDropDown so the popup can hold focus, which
					// the listener above needs in order to see it lost.
					popWinShare.setTextTeacher();
					popWinShare.setFocusable(true);
					popWinShare.showAsDropDown(img_upright, 0, 0);
					popWinShare.update();
				}

			}
		});
	}

	class OnClickLintener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_addhabit:
				if (popWinShare != null) {
					popWinShare.dismiss();
				}

				// The builder is final so the positive button can read both entered fields from it
				// when tapped.
				final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(AddTeacherListActivity.this);
				customBuilder.setTitle("请输入绑定老师信息").setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String editText = customBuilder.getEditText();
						String editText2 = customBuilder.getEditText2();
						// Both fields are required; an empty one only toasts, and the dialog stays
						// open. Valid input passes the dialog on so bindTeacher can dismiss it
						// after a successful bind.
						if (Tools.isNotEmpty(editText) && Tools.isNotEmpty(editText2)) {
							bindTeacher(editText, editText2, dialog);
						} else {
							toastShow("绑定信息不能为空!");
						}
					}
				});
				// The dialog is not shown while the activity is finishing, since it would have no
				// live window to attach to.
				if (!AddTeacherListActivity.this.isFinishing()) {
					customBuilder.create().show();
				}

				break;
			case R.id.layout_edithabit:
				popWinShare.dismiss();
				// The edit item toggles. Entering shows the select/delete bar, swaps the top-right
				// icon to cancel, puts the adapter in edit mode and hides back. Leaving follows
				// the same exit path as the top-right button.
				if (!bottomlyts.isShown()) {
					bottomlyts.setVisibility(View.VISIBLE);
					img_upright.setImageResource(R.drawable.cancle);

					if (mMyListDevicesAdapter != null) {
						mMyListDevicesAdapter.setEditor(true);
						mMyListDevicesAdapter.notifyDataSetChanged();
					}

					mBackImageButton.setVisibility(View.INVISIBLE);
				} else {
					bottomlyts.setVisibility(View.GONE);
					img_upright.setImageResource(R.drawable.add_habit_icon);

					if (mMyListDevicesAdapter != null) {
						mMyListDevicesAdapter.setEditor(false);
						mMyListDevicesAdapter.notifyDataSetChanged();

						if (mTeacherItemList != null) {
							for (TeacherItem c : mTeacherItemList) {
								c.isChecked = false;
							}

						}
					}
					getbtn_right().setBackgroundResource(R.drawable.edit_btn);
					mBackImageButton.setVisibility(View.VISIBLE);
				}
				break;

			}
		}
	}

	/**
	 * 加载绑定老师列表
	 */
	private void loadBindedTeacherList() {

		CustomAsyncTask asyncTask = new CustomAsyncTask(AddTeacherListActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {

				Map<String, Object> params = new HashMap<String, Object>();
				if (mGlobalLeUser != null) {
					params.put("sno", mGlobalLeUser.sno);
				} else {
					LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
					if (leUser == null) {
						leUser = Tools.restoreLeUser();
					}
					params.put("sno", leUser.sno);
				}
				params.put("key", "API_KEY_PLACEHOLDER");
				// Only the first page is requested, so the list holds just what that page returns.
				params.put("page", 1);

				String url = HttpUtils.API_URL + "/api/2.0/teacher/teacher_machine/bind_teacher_list";

				return HttpUtils.startRequest(url, params, "GET");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult responseResult) {

				if (responseResult.isSuccess() && Tools.isNotNullStr(responseResult.data)) {
					mTeacherItemList = (ArrayList<TeacherItem>) JsonSerializer.getInstance().deserialize(
							responseResult.data, ArrayList.class, TeacherItem.class);
					// The adapter is created once and later given new data; setAdapter runs each
					// time so the first load attaches it. A failed or empty reply leaves the
					// current list unchanged.
					if (mTeacherItemList != null) {
						// 加载列表
						if (mMyListDevicesAdapter == null) {
							mMyListDevicesAdapter = new MyListDevicesAdapter(
									AddTeacherListActivity.this, mTeacherItemList);
						} else {
							mMyListDevicesAdapter.updateData(mTeacherItemList);

						}

						listview_devices.setAdapter(mMyListDevicesAdapter);
						mMyListDevicesAdapter.notifyDataSetChanged();
					}

				}
			}
		});
		asyncTask.execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:

			deleteTeacher();

			break;

		case R.id.select:

			// The button's label holds the select-all state: it flips between the two texts while
			// the adapter marks or clears every row.
			if (select.getText().toString().equals("全选")) {
				if (mMyListDevicesAdapter != null) {
					mMyListDevicesAdapter.setSelectMode(SelectionMode.SELECT_ALL);
					mMyListDevicesAdapter.notifyDataSetChanged();
				}
				select.setText("取消全选");
			} else if (select.getText().toString().equals("取消全选")) {
				if (mMyListDevicesAdapter != null) {
					mMyListDevicesAdapter.setSelectMode(SelectionMode.DESELECT_ALL);
					mMyListDevicesAdapter.notifyDataSetChanged();
				}
				select.setText("全选");
			}

			break;
		default:
			break;
		}
	}

	private void deleteTeacher() {
		// Non-null checked items are counted first, so an empty selection gets a toast instead of
		// a confirmation dialog.
		int count = 0;
		if (mTeacherItemList != null) {
			for (TeacherItem c : mTeacherItemList) {
				if (c != null && c.isChecked) {
					count++;
				}

			}
		}

		if (count > 0) {

			new CustomCommonDialog.Builder(AddTeacherListActivity.this)
					.setMessage("确定删除吗？")
					.setTitle("删除提示")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							if (mTeacherItemList == null || mTeacherItemList.isEmpty()) {
								return;
							}
							// Builds the id list for the URL: ids 3 and 7 give "3,7," and the
							// trailing comma is cut to leave "3,7".
							String ids = "";
							final List<TeacherItem> selectedRecordings = new ArrayList<TeacherItem>();
							for (TeacherItem c : mTeacherItemList) {
								if (c.isChecked) {
									selectedRecordings.add(c);
									ids = ids + String.valueOf(c.id) + ",";
								}
							}
							if (Tools.isNotEmpty(ids)) {
								ids = ids.substring(0, ids.length() - 1);
							}
							// The request goes out only when something is checked; either way the
							// confirmation dialog is dismissed at once, before the server replies.
							if (selectedRecordings.size() > 0) {
								final String teacherIds = ids;

								CustomAsyncTask asyncTask = new CustomAsyncTask(AddTeacherListActivity.this,
										new IAsyncTask() {

											@Override
											public ResponseResult doInbackground(Activity activity) {
												LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
												if (leUser == null) {
													leUser = Tools.restoreLeUser();
												}
												Map<String, Object> params = new HashMap<String, Object>();
												params.put("sno", leUser.sno);
												params.put("key", "API_KEY_PLACEHOLDER");

												// The comma-joined ids end the URL, so one DELETE
												// request covers every selected teacher.
												String url = HttpUtils.HOST_API
														+ "/api/2.0/teacher/teacher_machine/bind_teacher_destroy/"
														+ teacherIds;
												return HttpUtils.startRequest(url, params, "DELETE");
											}

											@Override
											public void onRecieveData(Activity activity,
													ResponseResult responseResult) {
												// On success the selected rows come out of the adapter
												// and the selection is reset. Any server message is then
												// toasted.
												if (responseResult.isSuccess()) {
													for (TeacherItem c : selectedRecordings) {
														mMyListDevicesAdapter.remove(c);

													}
													mMyListDevicesAdapter.removeSelection();
												}
												if (Tools.isNotNullStr(responseResult.data)) {
													Toast.makeText(AddTeacherListActivity.this, responseResult.data,
															Toast.LENGTH_SHORT).show();
												}

											}
										});
								asyncTask.execute();

							}

							dialog.dismiss();
						}
					}).create().show();

		} else {
			Toast.makeText(this, "未选中任何条目!", Toast.LENGTH_SHORT).show();
		}
	}

}
