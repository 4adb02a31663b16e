/*
 * Shows a list of habit plans where each row displays a time, a name, a finish checkmark and two
 * push-to-device controls. Each position's row view is built once and kept in a SparseArray, so
 * the convertView passed in is not used. Taps start network requests with the current user's sno,
 * taken from the app or restored through Tools when the app has none. The push controls ask the
 * device to play the habit. The checkmark posts a finish request and then calls
 * OnConfirmClassListener. Tapping the time opens a time dialog that posts the new time and then
 * calls OnSetAlarmListener2.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomTimeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

@SuppressLint("InflateParams")
public class BabyHabitAdapter extends BaseAdapter {

	private OnConfirmClassListener mOnConfirmClassListener;
	private OnSetAlarmListener2 mOnSetAlarmListener;
	private CustomTimeDialog timeDlg;
	private BaseActivity mContext;
	private ArrayList<HabitPlan> mList;
	private LayoutInflater mInflter;
	/**
	 * Maps each list position to its inflated row, so a position gets the same View and holder on
	 * every getView call.
	 */
	private SparseArray<View> cvArray = new SparseArray<View>();
	DisplayImageOptions options;

	public BabyHabitAdapter(BaseActivity context, ArrayList<HabitPlan> list) {

		mContext = context;
		mList = list;
		mInflter = LayoutInflater.from(mContext);
		// Display options that show a default image when loading fails, cache images in memory and
		// decode them as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_img_listitem)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).writeDebugLogs().build();
		// Initialises the process-wide ImageLoader singleton with a debug-logging configuration
		// each time an adapter is constructed.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds and shows a time-picker dialog for one habit; confirming it posts the chosen time for
	 * that habit's id.
	 */
	private void setHabitTime(final HabitPlan iitem) {
		CustomTimeDialog.Builder builder = new CustomTimeDialog.Builder(
				mContext);
		builder.setTitle("设置每次启动时间")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定",
						new CustomTimeDialog.Builder.OnOkClickListener() {

							@Override
							public void onClickOk(final int hourOfDay,
									final int minute) {
								// Uses the timeDlg field, which the create call below sets before
								// the dialog can be confirmed.
								timeDlg.dismiss();

								// The Func0 builds and sends the update request; its result then
								// goes through the filter below before it reaches the subscriber.
								Async.start(new Func0<ResponseResult>() {

									@Override
									public ResponseResult call() {

										LeUser user = LeXiaoXiaoBanApp
												.getInstance().getUser_2();
										if (user == null) {
											user = Tools.restoreLeUser();
										}

										HashMap<String, String> params = new HashMap<String, String>();
										params.put("sno", user.sno);
										// Both fields are zero-padded to two digits, so hour 7 and
										// minute 5 are sent as "07:05".
										params.put(
												"time",
												String.format("%02d",
														hourOfDay)
														+ ":"
														+ String.format("%02d",
																minute));

										ResponseResult response = HttpUtils
												.startRequest(
														HttpUtils.API_URL
																+ "/api/2.0/operation/teacher/habit/update_habits/"
																+ iitem.id,
														params, "POST");
										return response;
									}

								}).filter(new Func1<ResponseResult, Boolean>() {

									@Override
									public Boolean call(ResponseResult result) {
										// Lets only non-null, non-empty, successful responses
										// through, so a failed update reaches no subscriber and
										// shows nothing to the user.
										return result != null
												&& Tools.isNotEmpty(result) ? result
												.isSuccess() : false;
									}

								}).doOnCompleted(new Action0() {
									@Override
									public void call() {

									}
								}).subscribe(new Action1<ResponseResult>() {

									@Override
									public void call(ResponseResult re) {

										// The listener is notified only when one has been
										// registered through setOnSetAlarmListener.
										if (mOnSetAlarmListener != null
												&& re.isSuccess())
											mOnSetAlarmListener
													.finishSetAlarm2();
									}

								});
							}

						});

		// The dialog is not created or shown while the activity is finishing, and timeDlg then
		// keeps its previous value.
		if (!mContext.isFinishing()) {
			timeDlg = builder.create();
			timeDlg.show();
		}
	}

	public OnConfirmClassListener getConfirmClassListener() {
		return mOnConfirmClassListener;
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
	public long getItemId(final int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final HabitPlan itemVo = mList.get(position);

		View curView = cvArray.get(position);

		if (curView == null) {
			holder = new ViewHolder();
			curView = mInflter.inflate(R.layout.babyhabit_item, null);
			holder.tv_title = (TextView) curView
					.findViewById(R.id.tv_title22);
			holder.tv_time = (TextView) curView.findViewById(R.id.tv_time);
			holder.img_gou = (ImageView) curView
					.findViewById(R.id.img_gou);
			holder.lin_push = curView.findViewById(R.id.lin_push);
			holder.img_push = (ImageView) curView
					.findViewById(R.id.img_push);

			curView.setTag(holder);
			cvArray.put(position, curView);
		} else {
			holder = (ViewHolder) curView.getTag();
		}

		// Tapping the push area sends a device "play" request for this habit, with the play mode
		// taken from LeConfig.PlayMode.
		holder.lin_push.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomAsyncTask(mContext, new IAsyncTask() {

					@Override
					public ResponseResult doInbackground(Activity context) {

						HashMap<String, String> params = new HashMap<String, String>();
						LeUser user = LeXiaoXiaoBanApp.getInstance()
								.getUser_2();
						if (user == null) {
							user = Tools.restoreLeUser();
						}

						params.put("sno", user.sno);
						params.put("key", "YOUR_API_KEY");
						params.put("act", "play");
						params.put("op", "teacher_habit");
						params.put("id", String.valueOf(itemVo.id));
						params.put("ptype",
								String.valueOf(LeConfig.PlayMode));
						ResponseResult response = HttpUtils
								.startRequest(HttpUtils.API_URL
										+ "/api/2.0/device/op", params, "GET");

						return response;
					}

					@Override
					public void onRecieveData(Activity context,
							ResponseResult result) {
						// On success a fixed confirmation toast is shown. On failure the server's
						// data text is shown only when it is non-empty; otherwise nothing is
						// shown.
						if (result.isSuccess()) {
							Toast.makeText(mContext, "已推送到设备播放",
									Toast.LENGTH_SHORT).show();
						} else if (Tools.isNotNullStr(result.data)) {
							Toast.makeText(mContext, result.data,
									Toast.LENGTH_SHORT).show();
						}

					}
				}).execute();
			}
		});

		// Adds the shared darkening touch feedback from CommonUtil to the push icon.
		holder.img_push.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		// Sends the same play request as the push area above, with the same toasts.
		holder.img_push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				new CustomAsyncTask(mContext, new IAsyncTask() {

					@Override
					public ResponseResult doInbackground(Activity context) {

						HashMap<String, String> params = new HashMap<String, String>();
						LeUser user = LeXiaoXiaoBanApp.getInstance()
								.getUser_2();
						if (user == null) {
							user = Tools.restoreLeUser();
						}

						params.put("sno", user.sno);
						params.put("key", "YOUR_API_KEY");
						params.put("act", "play");
						params.put("op", "teacher_habit");
						params.put("id", String.valueOf(itemVo.id));
						params.put("ptype",
								String.valueOf(LeConfig.PlayMode));
						ResponseResult response = HttpUtils
								.startRequest(HttpUtils.API_URL
										+ "/api/2.0/device/op", params, "GET");

						return response;
					}

					@Override
					public void onRecieveData(Activity context,
							ResponseResult result) {
						if (result.isSuccess()) {
							Toast.makeText(mContext, "已推送到设备播放",
									Toast.LENGTH_SHORT).show();
						} else if (Tools.isNotNullStr(result.data)) {
							Toast.makeText(mContext, result.data,
									Toast.LENGTH_SHORT).show();
						}

					}
				}).execute();

			}
		});

		// 绑定完成习惯按钮
		holder.img_gou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new CustomAsyncTask(mContext, new IAsyncTask() {

					@Override
					public ResponseResult doInbackground(Activity context) {

						LeUser user = LeXiaoXiaoBanApp.getInstance()
								.getUser_2();
						if (user == null) {
							user = Tools.restoreLeUser();
						}

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("sno", user.sno);
						// The finish request is a POST to a path that ends with the habit id.
						params.put("key", "YOUR_API_KEY");

						// 习惯完成接口
						ResponseResult response = HttpUtils.startRequest(
								HttpUtils.API_URL
										+ "/api/2.0/operation/teacher/habit/finish_habits/"
										+ itemVo.id, params, "POST");

						return response;
					}

					@Override
					public void onRecieveData(Activity context,
							ResponseResult result) {

						// The item is marked checked only when the request succeeds and a confirm
						// listener is registered. The listener then receives this row's position,
						// and the change shows on the next bind.
						if (result.isSuccess()) {
							if (mOnConfirmClassListener != null) {
								itemVo.checked = 1;
								mOnConfirmClassListener.OnConfirmClick(position);
							}
						}
					}
				}).execute();
			}
		});

		// 绑定设置启动时间
		holder.tv_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the time dialog for this row's habit.
				setHabitTime(itemVo);
			}
		});

		// Binding is skipped for an item that Tools considers empty; the row then keeps whatever
		// it showed before.
		if (Tools.isNotEmpty(itemVo)) {

			holder.tv_time.setText(itemVo.name);
			// tv_time receives the habit name and tv_title the first five characters of the time.
			// For example, "07:30:00" is shown as "07:30", so time must be non-null and at least
			// five characters long.
			holder.tv_title.setText(itemVo.time.substring(0, 5));

			// A checked value of 1 gives a green circle and green check; any other value gives a
			// blue circle and grey check.
			if (itemVo.checked == 1) {
				Drawable draw = mContext.getResources().getDrawable(
						R.drawable.green_circle_icon);
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(draw,
						null, null, null);

				holder.img_gou.setImageResource(R.drawable.green_gou);
				// Blocks further finish taps on a completed habit.
				holder.img_gou.setClickable(false);
			} else {
				Drawable draw = mContext.getResources().getDrawable(
						R.drawable.blue_circle_icon);
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(draw,
						null, null, null);

				holder.img_gou.setImageResource(R.drawable.gray_gou);
			}
		}
		return curView;

	}

	/**
	 * Holds the row's child views so they can be found from the cached row's tag without calling
	 * findViewById again.
	 */
	private static class ViewHolder {

		private TextView tv_title;
		private TextView tv_time;
		private ImageView img_gou;
		private View lin_push;
		private ImageView img_push;

	}

	public void setConfirmClassListener(
			OnConfirmClassListener OnConfirmClassListener) {
		mOnConfirmClassListener = OnConfirmClassListener;
	}

	/**
	 * Replaces the backing list and redraws. Cached row views are reused by position and bound to
	 * the new items.
	 */
	public void setData(ArrayList<HabitPlan> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Called with a row position after that habit has been successfully marked finished.
	 */
	public interface OnConfirmClassListener {
		void OnConfirmClick(int position);

	}

	public void setOnSetAlarmListener(OnSetAlarmListener2 listener) {

		this.mOnSetAlarmListener = listener;
	}

	/**
	 * Called after a new start time has been saved successfully.
	 */
	public interface OnSetAlarmListener2 {
		void finishSetAlarm2();
	}
}
