/*
 * Shows a child's latest growth-assessment result. onCreate reads the launch flags, computes the
 * baby's age in months and fetches the result from the growth_test endpoint on a background task.
 * When the response parses, fillViews sends six per-domain ratios to the hexagon chart and the
 * recent score list to a histogram in a horizontal scroller, then sets the summary, score and
 * title. TEST_MODE from the intent and the server's info block decide which retest, build-course
 * and jump-to-plan controls show. The visibility of view_jump2main also acts as state: while it is
 * visible, back asks whether to rebuild the course instead of leaving.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeTestResult;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.Recentlty_scores;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.HexagonProgress;
import com.letv.yiboxuetang.view.HistogramView;
import com.letv.yiboxuetang.widget.CustomCommonDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

@SuppressLint({"ShowToast", "InflateParams"})
public class HistoryTestResultActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.hexagonProgress2)
    private HexagonProgress hexagonProgress2;
    @InjectView(click = true, id = R.id.img_back)
    private View img_back;
    @InjectView(click = true, id = R.id.img_gohome)
    private ImageView img_gohome;
    @InjectView(click = true, id = R.id.img_device)
    private ImageView img_device;
    @InjectView(click = true, id = R.id.tv_score)
    private TextView tv_score;
    @InjectView(click = true, id = R.id.img_recustom)
    private ImageView img_recustom;
    @InjectView(click = true, id = R.id.img_customclass)
    private ImageView img_customclass;
    @InjectView(click = true, id = R.id.h_scrollview)
    private HorizontalScrollView h_scrollview;
    @InjectView(id = R.id.tv_testconclusion)
    private TextView tv_testconclusion;// 测试结论
    @InjectView(click = true, id = R.id.test_explain_btn)
    private TextView test_explain_btn;// 测试说明
    @InjectView(click = true, id = R.id.view_jump2main)
    private View view_jump2main;
    @InjectView(id = R.id.tv_jump2main)
    private TextView tv_jump2main;
    private LeTestResult mTestResultDetail;
    private Drawable mDrawable;
    private HistogramView mHistogramView;
    // Per-domain ratios set by updateSixShape, each one rating divided by its full rating, e.g. a
    // rating of 6 out of 8 gives 0.75.
    private float cognition, fine_motion, social, self_caring, muscle, language;
    // totalMonth holds the age in months written by checkBabyAge2; it keeps its old value (0 at
    // first) when there is no user, no machine or an unparsable birth date.
    private int total_score, score,totalMonth;
    private boolean frommainpage;
    private boolean getScore;
    private boolean isregisterflow;
    // -1 when the intent carries no TEST_MODE; only 1 and 2 have their own branches in
    // updateBtnState, and every other value takes the default branch.
    int  TEST_MODE;
    // Request code for AbilityTestActivity, started from img_recustom or img_customclass and
    // matched in onActivityResult.
    private static final int REQUEST_ABILITY_TEST = 100;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and shows the rebuild-course dialog only while the jump-to-plan
        // view is visible; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view_jump2main.getVisibility() == View.VISIBLE) {
                recustomClassTip();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testresult);
        Intent intent = getIntent();
        if (null != intent) {
            isregisterflow = intent.getBooleanExtra("registerflow", false);
            getScore =  intent.getBooleanExtra("getScore", false);
            frommainpage = intent.getBooleanExtra("frommainpage", false);
            TEST_MODE=intent.getIntExtra("TEST_MODE", -1);

        }
        // Only the totalMonth field is set here; the title is set later, once the server data
        // arrives.
        checkBabyAge2();
        img_recustom.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

        mDrawable = getResources().getDrawable(R.drawable.nextstep_icon);

        tv_jump2main.setText("立即查看宝宝成长计划");
        // Clears any drawables set in the layout, so the label shows text only.
        tv_jump2main.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // The view is only hidden until updateBtnState runs; for any TEST_MODE other than 1 or 2
        // it is made visible again once the data arrives.
        if (frommainpage) {
            view_jump2main.setVisibility(View.GONE);
        }


        getDetail();
        // mBackImageButton comes from BaseActivity; routing it through recustomClassTip makes the
        // title-bar back behave like the hardware back key.
        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recustomClassTip();
            }
        });
    }


    // Sets the title from the baby's age and is used when the server sends no info block. Age is
    // the year difference times 12 plus the month difference, ignoring days: born in November
    // (MONTH 10), now February two calendar years later (MONTH 1), gives 2*12 + (1-10) = 15, so
    // the title reads one year three months. Parse errors are swallowed and leave the title as it
    // was.
    private void checkBabyAge() {
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user != null && Tools.isNotEmpty(user.machine)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // 计算宝宝的月龄
                Calendar old = Calendar.getInstance();
                old.setTime(sdf.parse(user.machine.dob));// 宝宝出生日期时间
                int curMonth = Calendar.getInstance().get(Calendar.MONTH);
                int oldMonth = old.get(Calendar.MONTH);
                int _year = Calendar.getInstance().get(Calendar.YEAR) - old.get(Calendar.YEAR);
                int _month = curMonth - oldMonth;
                int totalMonth = _year * 12 + _month;
                // A baby born in the current month would show 0 months, so it is shown as 1.
                if (totalMonth == 0)
                    totalMonth = 1;
                // Under 12 months only months are shown; otherwise years plus the remainder, and
                // the remainder is dropped when it is zero, e.g. 24 gives "2岁龄".
                if (totalMonth < 12) {
                    this.setTitle(totalMonth + "月龄成长概况");
                } else {
                    int year = totalMonth / 12;
                    int month = totalMonth % 12;
                    if (month > 0)
                        this.setTitle(year + "岁" + month + "月龄成长概况");
                    else
                        this.setTitle(year + "岁龄成长概况");
                }
            } catch (Exception e) {

            }
        }
    }

    // Same age computation as checkBabyAge, but it stores the result in the totalMonth field and
    // leaves the title alone.
    private void checkBabyAge2() {
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user != null && Tools.isNotEmpty(user.machine)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // 计算宝宝的月龄
                Calendar old = Calendar.getInstance();
                old.setTime(sdf.parse(user.machine.dob));// 宝宝出生日期时间
                int curMonth = Calendar.getInstance().get(Calendar.MONTH);
                int oldMonth = old.get(Calendar.MONTH);
                int _year = Calendar.getInstance().get(Calendar.YEAR) - old.get(Calendar.YEAR);
                int _month = curMonth - oldMonth;
                totalMonth = _year * 12 + _month;
                if (totalMonth == 0)
                    totalMonth = 1;
            } catch (Exception e) {

            }
        }
    }

    // Runs on the UI thread after a non-empty parse. updateSixShape goes first because it
    // dismisses the loading indicator.
    private void fillViews() {
        updateSixShape();
        if (Tools.isNotEmpty(mTestResultDetail.recently_test_result)) {
            tv_testconclusion.setText(mTestResultDetail.recently_test_result.summary);
            tv_score.setText("" + mTestResultDetail.recently_test_result.score);
        }
        if (Tools.isNotEmpty(mTestResultDetail.info)) {
            // With an info block, the button shows the next test date and the server's title is
            // used; without one, the title falls back to the computed age.
            test_explain_btn.setText("下次测评:" + mTestResultDetail.info.next_test_date);
            this.setTitle(mTestResultDetail.info.title + "成长概况");
        } else {
            checkBabyAge();
        }
      // Must run after mTestResultDetail is set, because it reads info to override the buttons
      // chosen from TEST_MODE.
      updateBtnState();
        if (mHistogramView == null) {
            mHistogramView = new HistogramView(this);
        }
        // The cast requires the deserialized recently_scores to be an ArrayList.
        mHistogramView.initValues((ArrayList<Recentlty_scores>) mTestResultDetail.recently_scores);
        // The same HistogramView is reused on every reload, and a HorizontalScrollView accepts
        // only one child, so the old child is removed before the view is added again.
        h_scrollview.removeAllViews();
        h_scrollview.addView(mHistogramView);

        // This overrides the score set above with the last entry's test_score plus action_score,
        // e.g. 60 + 25 shows "85". An empty list keeps the earlier value.
        int index = mTestResultDetail.recently_scores.size();
        if (index >= 1) {
            tv_score.setText("" + (mTestResultDetail.recently_scores.get(index - 1).test_score + mTestResultDetail.recently_scores.get(index - 1).action_score));
        }
        // The delay gives the newly added histogram time to be laid out before scrolling to its
        // right end, where the newest scores are.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                h_scrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);


    }

    private void getDetail() {
        // Loading is dismissed in updateSixShape, which fillViews calls first, or in
        // onRecieveData when no data is shown.
        showloading("");
        // The histogram is created up front so fillViews can reuse it.
        if (mHistogramView == null)
            mHistogramView = new HistogramView(this);
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity activity) {
                // If the app holds no user, the stored user is restored so its sno can be sent.
                LeUser user =     LeXiaoXiaoBanApp.getInstance().getUser_2();
                if (user == null) {
                    user = Tools.restoreLeUser();
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("sno", user.sno);
                // GET request to growth_test with the user's sno as the only parameter.
                ResponseResult result = HttpUtils.startRequest(HttpUtils.API_URL
                        + "/api/2.0/operation/growth_test", map, "GET");
                return result;
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // On success the data is deserialized; an empty result only closes the loading
                // indicator. On failure, result.data is shown as a toast.
                if (result.isSuccess()) {
                    mTestResultDetail = JsonSerializer.getInstance().deserialize(
                            result.data, LeTestResult.class);
                    if(Tools.isNotEmpty(mTestResultDetail))
                        fillViews();
                    else
                        dismissLoading();
                } else {
                    dismissLoading();
                    toastShow(result.data);
                }
            }
        }).execute();
    }

    // While the jump-to-plan view is visible, asks whether to rebuild the course: "是" opens
    // AbilityTestExplainActivity and finishes this screen, "否" only closes the dialog. When the
    // view is hidden, the screen simply finishes.
    private void recustomClassTip() {
        if (view_jump2main.getVisibility() == View.VISIBLE) {
            CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this).setMessage("是否重新定制课程？")
                    .setNegativeButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(HistoryTestResultActivity.this, AbilityTestExplainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }).setPositiveButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // The dialog is not shown while the activity is finishing.
            if (!this.isFinishing()) {
                builder.create().show();
            }
        } else {
            finish();
        }
    }
    // Works in two passes: TEST_MODE picks the controls first (1 shows retest, 2 shows
    // build-course, anything else shows jump-to-plan), then a present info block overrides the two
    // course buttons. Example: TEST_MODE 1 with info.can_test true ends in the else branch below,
    // which shows img_customclass and hides img_recustom.
    private void updateBtnState() {
        switch (TEST_MODE) {
            case 1://可以进行下次测评
                img_customclass.setVisibility(View.GONE);
                img_recustom.setVisibility(View.VISIBLE);
                view_jump2main.setVisibility(View.GONE);

                break;
            case 2://生成课程
                img_customclass.setVisibility(View.VISIBLE);
                test_explain_btn.setVisibility(View.GONE);
                img_recustom.setVisibility(View.GONE);
                view_jump2main.setVisibility(View.GONE);
                break;
            default:
                //只生成一个综合能力报告的情况下
                view_jump2main.setVisibility(View.VISIBLE);
                break;
        }
        if(Tools.isEmpty(mTestResultDetail.info)){
            return ;
        }
        // Testing not yet allowed and a next date known means retest is offered; any other case
        // offers building a course and hides the explain button.
        if (!mTestResultDetail.info.can_test && Tools.isNotEmpty(mTestResultDetail.info.next_test_date)) {
            img_customclass.setVisibility(View.GONE);
            img_recustom.setVisibility(View.VISIBLE);
        } else {
            img_customclass.setVisibility(View.VISIBLE);
            test_explain_btn.setVisibility(View.GONE);
            img_recustom.setVisibility(View.GONE);
        }
    }
    // Fills the hexagon only when the result, its latest test and its catalog all exist. Adding
    // 0.0f forces float division, so a rating of 3 out of 4 gives 0.75 and not 0. The loading
    // indicator is dismissed whether or not the chart is updated.
    private void updateSixShape() {
        if (Tools.isNotEmpty(mTestResultDetail) && Tools.isNotEmpty(mTestResultDetail.recently_test_result) && Tools.isNotEmpty(mTestResultDetail.recently_test_result.catalog)) {
            cognition = (mTestResultDetail.recently_test_result.catalog.cognition.rating + 0.0f) / mTestResultDetail.recently_test_result.catalog.cognition.full_rating;
            fine_motion = (mTestResultDetail.recently_test_result.catalog.fine_motion.rating + 0.0f) / mTestResultDetail.recently_test_result.catalog.fine_motion.full_rating;
            social = (mTestResultDetail.recently_test_result.catalog.social.rating + 0.0f) / mTestResultDetail.recently_test_result.catalog.social.full_rating;
            self_caring = (mTestResultDetail.recently_test_result.catalog.self_caring.rating + 0.0f) / mTestResultDetail.recently_test_result.catalog.self_caring.full_rating;
            muscle = (mTestResultDetail.recently_test_result.catalog.muscle.rating + 0.0f) / mTestResultDetail.recently_test_result.catalog.muscle.full_rating;
            language = (mTestResultDetail.recently_test_result.catalog.language.rating + 0.0f) / mTestResultDetail.recently_test_result.catalog.language.full_rating;

            hexagonProgress2.updateScore(cognition, fine_motion, social, self_caring, muscle, language);
        }

        dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ABILITY_TEST:// 重测
                // After a successful retest, the onCreate setup is repeated and the data is
                // fetched again.
                if (resultCode == RESULT_OK) {
                    getScore = data.getBooleanExtra("getScore", false);
                    checkBabyAge2();
                    img_recustom.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

                    mDrawable = getResources().getDrawable(R.drawable.nextstep_icon);

                    tv_jump2main.setText("立即查看宝宝成长计划");
                    tv_jump2main.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    getDetail();
                    mBackImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recustomClassTip();
                        }
                    });
                    // Forcing the view visible makes back prompt right away; updateBtnState may
                    // hide it again when the reload completes.
                    view_jump2main.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Unlike recustomClassTip, tapping img_back while the jump-to-plan view is hidden
                // does nothing.
                if (view_jump2main.getVisibility() == View.VISIBLE) {
                    CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this).setMessage("是否重新定制课程？")
                            .setNegativeButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(HistoryTestResultActivity.this, AbilityTestExplainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setPositiveButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    if (!this.isFinishing()) {
                        builder.create().show();
                    }
                }
                break;
            case R.id.img_device://绑定设备
                // Logged-in users go to the device page; others are sent to login first.
                if (LeConfig.isLogin) {
                    startActivity(new Intent(HistoryTestResultActivity.this, DevicePropertyActivity.class));
                } else {
                    Intent intent = new Intent(HistoryTestResultActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.test_explain_btn:// 测试说明
                Intent intent3 = new Intent(HistoryTestResultActivity.this, TestSpecificationActivity.class);
                intent3.putExtra("title", "测试说明");
                intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent3);
                break;
            // Both buttons open AbilityTestActivity for a result and pass the
            // startActivityForResult extra; the result returns through onActivityResult under
            // REQUEST_ABILITY_TEST.
            case R.id.img_recustom://重新定制课程或者生成课程
            case R.id.img_customclass:
                Intent intent = new Intent(HistoryTestResultActivity.this, AbilityTestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("startActivityForResult", true);
                startActivityForResult(intent, REQUEST_ABILITY_TEST);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Opens TabLessActivity with the getScore flag; CLEAR_TOP finishes any activities
            // above an existing instance in the task.
            case R.id.view_jump2main:
                Intent mintent = new Intent(HistoryTestResultActivity.this, TabLessActivity.class);
                mintent.putExtra("getScore", getScore);
                mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mintent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Same destination as view_jump2main, but without the getScore extra and without the
            // transition animation.
            case R.id.img_gohome:
                Intent intentt = new Intent(HistoryTestResultActivity.this, TabLessActivity.class);
                intentt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentt);
                break;
        }

    }


}
