/*
 * Runs a multiple-choice growth test. It fetches either a new or a resumed question set from the
 * server and shows one question at a time as a radio group. Each confirmed choice is stored in
 * jsonList as a question_id/answer_id pair. onClick advances pager and rebuilds the options
 * through updateRadioBtnContent; on the last question it calls submitAnswer. Back, with a choice
 * made, posts jsonList as unfinished progress instead. Submission keeps a non-cancelable tip
 * dialog up for about three seconds and syncs it with the network reply through hasFinish,
 * tipTimeUp and submitResult.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeQuestion;
import com.letv.yiboxuetang.model.LeQuestionAnswer;
import com.letv.yiboxuetang.model.LeQuestionWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ShowToast", "InflateParams"})
public class AbilityTestActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.testprogress, click = false)
	private ProgressBar progressBar;

	@InjectView(id = R.id.topic, click = false)
	private TextView topic;

	@InjectView(id = R.id.btn_next, click = true)
	private Button btn_next;

	// Not injected: the loaders create it once and updateRadioBtnContent empties and refills it
	// for every question, so only one group ever lives in layout_test.
	private RadioGroup radioGroup;

	@InjectView(id = R.id.layout_test, click = false)
	private LinearLayout layout_test;

	// Zero-based index of the question on screen. The progress bar shows (pager + 1) * 10 out of
	// totoalQuestionNum * 10; for example, the third of five questions gives 30 of 50.
	private int pager = 0;
	private LeQuestionWrapper mLeQuestionWrapper;
	@InjectView(id = R.id.img_bg, click = false)
	private ImageView img_bg;

	private int totoalQuestionNum;
	private ImageLoader mImageLoader;

	// question_id and id hold the pair of the answer currently checked, and both being 0 means
	// nothing has been chosen yet. Neither is cleared when moving to the next question, so after
	// the first choice Back always saves progress.
	private int question_id;

	private int id;

	// Ordered answers sent as "result" by both the unfinished save and the final submit. It holds
	// one object per confirmed question with string values; a choice checked but not yet confirmed
	// with the next button is not in it.
	private JSONArray jsonList = new JSONArray();

	// Both flags come from the launching intent in init; startActivityForResult decides whether a
	// finished test returns a result or opens the history screen.
	private boolean iscontinuetest;
	private boolean startActivityForResult;

	// Keeps the next button disabled until an answer is checked, reads the launch extras, and
	// wires the title back button to the same rule onKeyDown uses.
	private void init() {
		setNextButtonEnable(false);
		Intent intent = getIntent();
		if (intent != null) {
			isregisterflow = intent.getBooleanExtra("registerflow", false);
			iscontinuetest = intent.getBooleanExtra("continuetest", false);
			startActivityForResult = intent.getBooleanExtra("startActivityForResult", false);
		}
		mBackImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (question_id == 0 && id == 0) {
					finish();
				} else {
					saveTestProgress();
				}
			}
		});
	}

	private void loadContinueTestQuestions() {
		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity mActivity) {
				// Falls back to the restored user when the app holds none in memory; sno from that
				// user identifies the child to the server.
				LeUser mle = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mle == null) {
					mle = Tools.restoreLeUser();
				}
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("sno", mle.sno);
				args.put("key", "YOUR_API_KEY");
				// Requests the resumed test; the response data is deserialized into
				// LeQuestionWrapper below.
				ResponseResult data = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/growth_test/continue", args, "GET");
				return data;
			}

			@Override
			public void onRecieveData(Activity mActivity, ResponseResult result) {
				if (result.isSuccess()) {
					if (Tools.isNotEmpty(result.data)) {
						mLeQuestionWrapper = JsonSerializer.getInstance().deserialize(result.data, LeQuestionWrapper.class);
						if (Tools.isNotEmpty(mLeQuestionWrapper)) {
							totoalQuestionNum = mLeQuestionWrapper.questions.size();
							AbilityTestActivity.this.setTitle(mLeQuestionWrapper.info);
							progressBar.setMax(totoalQuestionNum * 10);
							// Walks the questions in order, re-adding every already-answered one
							// to jsonList and stopping at the first with no answer. For example,
							// answers on questions 0 and 1 only give two entries and pager = 2, so
							// progress is 30. If every question has an answer, no break happens
							// and pager keeps its initial 0.
							for (int i = 0; i < mLeQuestionWrapper.questions.size(); i++) {
								LeQuestion mLeQuestion = mLeQuestionWrapper.questions.get(i);
								if (Tools.isNullStr(mLeQuestion.answer_id) || mLeQuestion.answer_id == 0) {
									pager = i;
									break;
								} else {
									JSONObject obj = new JSONObject();
									try {
										obj.put("question_id", "" + mLeQuestion.id);
										obj.put("answer_id", "" + mLeQuestion.answer_id);
										jsonList.put(obj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// onClick only relabels when it advances, so a resume that lands on
							// the last question must switch the label to submit here.
							if (pager == totoalQuestionNum - 1) {
								btn_next.setText("提交");
							}
							progressBar.setProgress((pager + 1) * 10);
							if (!mLeQuestionWrapper.questions.isEmpty()) {
								topic.setText(mLeQuestionWrapper.questions.get(pager).content);
							}
						}
						if (radioGroup == null) {
							radioGroup = new RadioGroup(AbilityTestActivity.this);
						}
						updateRadioBtnContent(pager);
					}
				} else {
					// On failure the server's data text is toasted and a default title is shown in
					// place of the test's info.
					AbilityTestActivity.this.toastShow(result.data);
					AbilityTestActivity.this.setTitle("生长发育测评");
				}
				dismissLoading();
			}
		}).execute();
	}

	// Same flow as the resumed load, but it always starts a new test at question 0, with progress
	// 10 and jsonList left empty.
	private void loadTestQuestions() {

		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity mActivity) {
				LeUser mle = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mle == null) {
					mle = Tools.restoreLeUser();
				}
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("sno", mle.sno);
				args.put("key", "YOUR_API_KEY");
				ResponseResult data = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/growth_test/create", args, "GET");
				return data;
			}

			@Override
			public void onRecieveData(Activity mActivity, ResponseResult result) {
				if (result.isSuccess()) {
					if (Tools.isNotEmpty(result.data)) {
						mLeQuestionWrapper = JsonSerializer.getInstance().deserialize(result.data, LeQuestionWrapper.class);
						if (Tools.isNotEmpty(mLeQuestionWrapper)) {
							totoalQuestionNum = mLeQuestionWrapper.questions.size();
							AbilityTestActivity.this.setTitle(mLeQuestionWrapper.info);
							progressBar.setMax(totoalQuestionNum * 10);
							progressBar.setProgress(10);
							if (!mLeQuestionWrapper.questions.isEmpty()) {
								topic.setText(mLeQuestionWrapper.questions.get(0).content);
							}
						}
						if (radioGroup == null) {
							radioGroup = new RadioGroup(AbilityTestActivity.this);
						}
						updateRadioBtnContent(0);
					}
				} else {
					AbilityTestActivity.this.toastShow(result.data);
					AbilityTestActivity.this.setTitle("生长发育测评");
				}
				dismissLoading();
			}
		}).execute();
	}

	// Does nothing when no answer has been checked. Otherwise it posts the confirmed pairs and, on
	// success, brings AbilityTestExplainActivity forward. CLEAR_TOP with SINGLE_TOP reuses an
	// existing instance and drops the activities above it. This screen finishes whether the save
	// succeeds or not.
	private void saveTestProgress() {
		if (question_id == 0 && id == 0) {
			return;
		}
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity mActivity) {
				LeUser mle = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mle == null) {
					mle = Tools.restoreLeUser();
				}
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("sno", mle.sno);
				args.put("key", "YOUR_API_KEY");
				args.put("result", jsonList);
				ResponseResult data = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/growth_test/unfinished", args, "POST");

				return data;
			}

			@Override
			public void onRecieveData(Activity mActivity, ResponseResult result) {
				if (result.isSuccess()) {
					Intent mIntent = new Intent(AbilityTestActivity.this, AbilityTestExplainActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(mIntent);
				} else {
					AbilityTestActivity.this.toastShow(result.data);
				}
				finish();
			}
		}).execute();
	}

	// 设置按钮是否可用
	private void setNextButtonEnable(boolean isNextButtonEnable) {
		// The enabled look is yellow with orange text plus the darkening touch feedback; disabled
		// is grey with white text.
		if (isNextButtonEnable) {
			btn_next.setEnabled(true);
			btn_next.setBackgroundColor(0xFFF6D359);
			btn_next.setTextColor(0xFFF94B15);
			btn_next.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		} else {
			btn_next.setEnabled(false);
			btn_next.setBackgroundColor(0xFFC2C2C2);
			btn_next.setTextColor(0xFFFFFFFF);
		}
	}

	// The negative button leaves without saving progress; the positive one only closes the dialog.
	// The isFinishing check keeps the dialog from being shown on a window that is going away.
	private void showUnsubmitdialog() {

		View messageView = LayoutInflater.from(this).inflate(R.layout.unfinishdialog, null);
		CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this).setContentView(messageView).setNegativeButton("确定放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setPositiveButton("继续完成", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	// Created by showNotificationTipDialog and nulled by whichever of the reply handler or the
	// delayed task dismisses it, so it is never dismissed twice.
	private Dialog notificationTipDlg;

	// The tip dialog is shown before the request starts so its 3000 ms timer runs alongside the
	// network call.
	private void submitAnswer() {
		showNotificationTipDialog();
		// hasFinish and tipTimeUp are cleared so the delayed task and the response wait for each
		// other.
		hasFinish = false;
		tipTimeUp = false;
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity mActivity) {
				LeUser mle = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mle == null) {
					mle = Tools.restoreLeUser();
				}
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("sno", mle.sno);
				args.put("key", "YOUR_API_KEY");
				args.put("result", jsonList);

				ResponseResult data = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/growth_test", args, "POST");
				return data;
			}

			@Override
			public void onRecieveData(Activity mActivity, ResponseResult result) {
				dismissLoading();
				// Kept so the delayed task can act on the reply if the reply arrives first.
				submitResult = result;
				hasFinish = true;
				// Responses that arrive after the 3000 ms task has run handle dismissal and
				// navigation here. Earlier ones only set hasFinish, and the 3000 ms task posted in
				// showNotificationTipDialog navigates, so the tip dialog stays up for about 3 s
				// either way.
				if (tipTimeUp) {
					if (notificationTipDlg != null) {
						notificationTipDlg.dismiss();
						notificationTipDlg = null;
					}
					if (result.isSuccess()) {
						Intent intent = new Intent();
						// When launched for a result, the caller receives getScore through
						// setResult; otherwise HistoryTestResultActivity opens with the
						// registerflow flag passed on.
						if (startActivityForResult) {
							intent.putExtra("getScore", true);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							intent.putExtra("registerflow", isregisterflow);
							intent.putExtra("getScore", true);
							intent.setClass(AbilityTestActivity.this, HistoryTestResultActivity.class);
							startActivity(intent);
						}
					} else {
						toastShow(result.data);
					}
					finish();
				}
			}
		}).execute();

	}

	// Set when the submit reply arrives; read by the delayed task.
	private boolean hasFinish;
	// Set by the delayed task; read by the reply handler.
	private boolean tipTimeUp;
	private ResponseResult submitResult;
	private boolean isregisterflow;
	@InjectView(id = R.id.titlelyt, click = false)
	private LinearLayout titlelyt;

	// pages must be a valid index into questions. The method clears the old options, numbers the
	// topic from 1 (for example "3、" plus the content for index 2), loads the image if there is
	// one, and adds one radio button per answer.
	private void updateRadioBtnContent(int pages) {
		layout_test.removeAllViews();
		radioGroup.removeAllViews();
		if (mLeQuestionWrapper != null) {
			if (!mLeQuestionWrapper.questions.isEmpty()) {
				final LeQuestion ques = mLeQuestionWrapper.questions.get(pages);
				topic.setText((pages + 1) + "、" + ques.content);
				if (Tools.isNotEmpty(ques.img)) {
					// When an image is already showing, it serves as both placeholder and error
					// image, so the previous picture stays until the new one loads. Either way, a
					// Picasso error falls back to an ImageLoader created lazily.
					if (img_bg.getDrawable() != null) {
						Picasso.with(this).load(ques.img).placeholder(img_bg.getDrawable()).error(img_bg.getDrawable()).into(img_bg, new com.squareup.picasso.Callback() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								if (mImageLoader == null) {
									mImageLoader = new ImageLoader(AbilityTestActivity.this);
								}
								mImageLoader.DisplayImage(ques.img, img_bg, false);
							}
						});
					} else {
						Picasso.with(this).load(ques.img).into(img_bg, new com.squareup.picasso.Callback() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								if (mImageLoader == null) {
									mImageLoader = new ImageLoader(AbilityTestActivity.this);
								}
								mImageLoader.DisplayImage(ques.img, img_bg, false);
							}
						});
					}

				}
				// The default radio circle is replaced by an empty bitmap, and a left compound
				// drawable with 10 dp padding takes its place.
				for (int i = 0; i < ques.answers.size(); i++) {
					final LeQuestionAnswer ans = ques.answers.get(i);

					RadioButton radioButton = new RadioButton(this);
					radioButton.setText(ans.content);
					radioButton.setTextColor(0xFF595757);
					radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
					Drawable drawable = getResources().getDrawable(R.drawable.search_radio_2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					radioButton.setCompoundDrawables(drawable, null, null, null);
					radioButton.setCompoundDrawablePadding(Tools.getPixelByDip(this, 10));
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Only the checked event matters. The group unchecks the previous
							// button, and that event is ignored, so the fields always hold the
							// latest choice.
							if (isChecked) {
								question_id = ans.question_id;
								id = ans.id;
								setNextButtonEnable(true);
							}
						}
					});
					radioGroup.addView(radioButton);
				}
				layout_test.addView(radioGroup);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Before the last question: the current pair is stored, pager moves on and the options
			// are rebuilt. With 5 questions, going from pager 3 to 4 shows progress 50 of 50 and
			// relabels the button to submit. The button is disabled again until a new choice is
			// checked.
			if (pager < totoalQuestionNum - 1) {
				pager++;
				JSONObject obj = new JSONObject();
				try {
					obj.put("question_id", "" + question_id);
					obj.put("answer_id", "" + id);
					jsonList.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressBar.setProgress((pager + 1) * 10);
				if (pager == totoalQuestionNum - 1) {
					btn_next.setText("提交");
				}
				setNextButtonEnable(false);
				updateRadioBtnContent(pager);
			} else {
				if (pager == totoalQuestionNum - 1) {
					btn_next.setText("提交");
				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("question_id", "" + question_id);
					obj.put("answer_id", "" + id);
					jsonList.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				submitAnswer();
			}
			break;
		default:
			break;
		}

	}

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abilitytest);
		init();
		// The continuetest extra, read in init, picks between resuming saved answers and starting
		// over.
		if (iscontinuetest) {
			loadContinueTestQuestions();
		} else {
			loadTestQuestions();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// With no answer checked, Back behaves normally. Otherwise it is consumed and the progress
		// is saved, and the save finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键:有作答时保存进度
			if (question_id == 0 && id == 0) {
				return super.onKeyDown(keyCode, event);
			} else {
				saveTestProgress();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Adds the child's age sentence only when the app knows the age. The dialog cannot be
	// cancelled, so it stays until the reply handler or the delayed task dismisses it.
	public void showNotificationTipDialog() {
		View inflate = getLayoutInflater().inflate(R.layout.retest_dlg, null);
		TextView tv_babyage = (TextView) inflate.findViewById(R.id.tv_babyage);
		if (tv_babyage != null) {
			if (Tools.isNotEmpty(LeXiaoXiaoBanApp.getInstance().kidAge)) {
				tv_babyage.setText("您的宝贝的年龄是" + LeXiaoXiaoBanApp.getInstance().kidAge + ",");
			}
		}
		notificationTipDlg = new Dialog(this, R.style.custom_dialog);
		notificationTipDlg.setContentView(inflate);
		notificationTipDlg.setCancelable(false);
		notificationTipDlg.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Whichever side finishes second does the work. If the reply is already in, this
				// task dismisses the dialog and navigates. Otherwise it only marks time as up, and
				// the reply handler acts on arrival.
				tipTimeUp = true;
				if (hasFinish) {
					if (notificationTipDlg != null) {
						notificationTipDlg.dismiss();
						notificationTipDlg = null;
					}
					// submitResult is null only if no reply was stored; this branch runs only when
					// hasFinish is set, and hasFinish is set together with submitResult.
					if (submitResult != null && submitResult.isSuccess()) {
						Intent intent = new Intent();
						if (startActivityForResult) {
							intent.putExtra("getScore", true);
							setResult(RESULT_OK, intent);
						} else {
							intent.putExtra("registerflow", isregisterflow);
							intent.putExtra("getScore", true);
							intent.setClass(AbilityTestActivity.this, HistoryTestResultActivity.class);
							startActivity(intent);
						}
					} else if (submitResult != null) {
						toastShow(submitResult.data);
					}
					finish();
				}
			}
		}, 3000);
	}
}
