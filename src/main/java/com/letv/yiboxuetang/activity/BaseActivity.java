/*
 * Base screen for the app's activities: onCreate inflates a title bar and wires its back button,
 * and setContentView places each subclass layout below that bar before running the droidparts
 * Injector. One loading dialog is created on first use and reused by every showloading overload
 * until dismissLoading clears it. While resumed, the activity listens for a remote-login broadcast
 * and shows a one-button notice that resets login state. Network changes reach the
 * onNetworkAvailable and onNetworkDisconnect hooks only after a subclass calls
 * enableNetworkChangeListener. Title helpers depend on views found in onCreate, so they must run
 * after it.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.util.AlertMessage;
import com.letv.yiboxuetang.util.AppManager;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.visualizer.FrequencyDistributionBarView;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;
import com.letv.yiboxuetang.widget.LoadingDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.droidparts.Injector;

@SuppressLint({"HandlerLeak", "Registered"})
public class BaseActivity extends FragmentActivity {

    // Read from the application in onCreate and read again in every onResume, so a user change
    // made while this screen was paused shows up when it returns.
    protected LeUser mGlobalLeUser;
    private LinearLayout ly_content;
    protected ImageButton mBackImageButton;
    protected Button mUprightButton;
    protected TextView mTvUpright;
    private RelativeLayout ly_content1;
    private View contentView;
    protected TextView mTitleText;
    protected ImageView img_upright, img_title, img_video;
    protected FragmentManager mSupportFragmentManager;
    protected FrequencyDistributionBarView device_view;

    protected Animation mPressedAnimation;
    // The progress bar that notifyLoadingStart and notifyLoadingStop toggle; it starts as the one
    // in the title layout and can be swapped with setProgressBar.
    private ProgressBar mProgressBarInTitle;
    private NetWorkChangeReciever mNetworkReciever;

    @SuppressWarnings("rawtypes")
    public static Method mOverridePendingTransition;

    static {
        // Looks up Activity.overridePendingTransition(int, int) by reflection once per class load;
        // if the lookup fails, the field stays null and activityAnimFadeout does nothing.
        try {
            Class[] mOverridePendingTransitionClassArr = new Class[2];
            mOverridePendingTransitionClassArr[0] = Integer.TYPE;
            mOverridePendingTransitionClassArr[1] = Integer.TYPE;
            mOverridePendingTransition = Activity.class.getMethod("overridePendingTransition",
                    mOverridePendingTransitionClassArr);
        } catch (NoSuchMethodException e) {
        }
    }


    public interface CancelLoadingDialogListener {
        void onCancel();
    }

    // Shared by all showloading overloads; null means the next call builds a fresh dialog with
    // default settings.
    private LoadingDialog loadingDialog;   //加载框

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    // Dialog id that onPrepareDialog matches to fill a LoadingDialog with strContent.
    private final int DIALOG_LOADING = 100;
    // Last text passed to any showloading overload, kept so onPrepareDialog can apply it to a
    // dialog shown by id.
    private String strContent;

    // Builds a dialog that ignores outside touches; the two-argument showloading may later
    // override that.
    private LoadingDialog createDialg() {
        LoadingDialog loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    // When this activity is hosted inside a parent activity, the fade transition is applied to the
    // parent, since that is the activity whose window is changing.
    public void activityAnimFadeout() {
        if (mOverridePendingTransition != null) {
            Activity targetActivity = this;
            try {
                Activity mParent = getParent();
                if (mParent != null) {
                    targetActivity = mParent;
                }
                mOverridePendingTransition.invoke(targetActivity, R.anim.activity_remain_stay,
                        R.anim.activity_fade_out);
            } catch (InvocationTargetException localInvocationTargetException) {
                localInvocationTargetException.printStackTrace();
            } catch (IllegalAccessException localIllegalAccessException) {
                localIllegalAccessException.printStackTrace();
            } catch (Exception localException) {

            }
        }
    }


    public ProgressBar getProgressBar() {
        return this.mProgressBarInTitle;
    }

    public void setProgressBar(ProgressBar object) {
        this.mProgressBarInTitle = object;
    }

    // Fails with a NullPointerException if setProgressBar was given null.
    public void notifyLoadingStart() {
        this.mProgressBarInTitle.setVisibility(View.VISIBLE);
    }

    public void notifyLoadingStop() {
        this.mProgressBarInTitle.setVisibility(View.GONE);
    }

    // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly; any exception, such
    // as a null binder, is swallowed.
    public void closeInputMethod(IBinder binder) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    // Returns InputMethodManager.isActive() as reported by the system.
    public boolean isInputMethodVisible() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager.isActive();
    }

    // SHOW_IMPLICIT asks for the keyboard without marking it as forced by the user, so a later
    // HIDE_NOT_ALWAYS can close it.
    public void openInputMethod(View view) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {

        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before any content view is set, or the window rejects
        // the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked by default; a launching intent with the boolean extra set to true
        // skips setOrientation and leaves orientation free.
        boolean isNeedOrientation = getIntent().getBooleanExtra("isNeedOritation", false);
        if (!isNeedOrientation) {
            setOrientation();
        }
        super.onCreate(savedInstanceState);
        mSupportFragmentManager = getSupportFragmentManager();
        AppManager.getAppManager().addActivity(this);
        // Inflated with no parent so it can be attached later to whichever container
        // setContentViewWithoutInject or setExContentView builds.
        titleLayout = LayoutInflater.from(this).inflate(R.layout.tittle_layout, null);
        mGlobalLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        mPressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);
        mProgressBarInTitle = (ProgressBar) titleLayout.findViewById(R.id.progress_in_title);
        mBackImageButton = (ImageButton) titleLayout.findViewById(R.id.tittle_back_btn);
        device_view = (FrequencyDistributionBarView) titleLayout.findViewById(R.id.device_view);
        mTitleText = (TextView) titleLayout.findViewById(R.id.tittle_name_txt);
        mUprightButton = (Button) titleLayout.findViewById(R.id.tittle_search_btn);
        mTvUpright = (TextView) titleLayout.findViewById(R.id.tv_upright);
        img_upright = (ImageView) titleLayout.findViewById(R.id.img_upright);
        img_video = (ImageView) titleLayout.findViewById(R.id.img_video);
        img_video.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        mTvUpright.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        img_upright.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        // Tints the back arrow while a finger is down and clears the tint on release; returning
        // false lets the click listener below still receive the click.
        mBackImageButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mBackImageButton.setColorFilter(0x99C7C7C7, PorterDuff.Mode.MULTIPLY);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mBackImageButton.setColorFilter(null);
                }

                return false;
            }
        });
        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition must follow finish directly for the slide-right
                // animation to replace the default exit animation.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Only created here; it is registered when a subclass calls enableNetworkChangeListener,
        // whereas the dialog receiver is registered in every onResume.
        mNetworkReciever = new NetWorkChangeReciever();
        mDialogReceiver = new DialogReceiver();
    }

    // Hook for subclasses, called when connectivity is back and Tools.isNetworkAvailable2 agrees.
    protected void onNetworkAvailable() {
    }

    // Hook for subclasses, called when neither mobile nor Wi-Fi is connected.
    protected void onNetworkDisconnect() {
    }

    // Unregistering a receiver that was never registered throws IllegalArgumentException, so
    // calling this without a prior enable is harmless.
    public void disableNetworkChangeListener() {
        if (mNetworkReciever != null) {
            try {
                unregisterReceiver(mNetworkReciever);
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
    }

    // Registering for CONNECTIVITY_ACTION usually delivers the current connectivity state right
    // away, so one of the hooks can fire at once.
    public void enableNetworkChangeListener() {
        if (mNetworkReciever != null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkReciever, mFilter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGlobalLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        // Registered on every resume and unregistered in onPause, so only the foreground screen
        // reacts to the remote-login broadcast.
        IntentFilter filter = new IntentFilter("com.remote.login");
        registerReceiver(mDialogReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mDialogReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the app-wide activity list in step with onCreate, which added this activity.
        AppManager.getAppManager().removeActivity(this);
        if (device_view != null) {
            device_view.cancelTimer();
        }
    }

    public void setTitle_BgColor(int colorid) {
        // Takes a resolved color value, not a resource id, unlike setRightTextColor and
        // setTitleColor.
        titleLayout.setBackgroundColor(colorid);
    }

    public View titleLayout;

    /**
     * 设置右边按钮文字
     */
    protected void setRightText(CharSequence txtStr) {
        if (mTvUpright != null)
            mTvUpright.setText(txtStr);

    }

    /**
     * 设置右边按钮文字颜色
     */
    protected void setRightTextColor(int colorid) {
        // Also makes the right-hand text visible, so setting a color alone reveals it.
        if (mTvUpright != null) {
            if (mTvUpright.getVisibility() != View.VISIBLE)
                mTvUpright.setVisibility(View.VISIBLE);
            mTvUpright.setTextColor(getResources().getColor(colorid));
        }
    }

    /**
     * 设置右边文字按钮监听器
     */
    protected void setRightTextListener(View.OnClickListener listener) {
        // A null listener is ignored rather than clearing an existing one.
        if (listener != null && mTvUpright != null) {
            mTvUpright.setOnClickListener(listener);
        }
    }

    @Override
    public void setTitle(int resid) {
        // Unlike the other setTitle overloads this one does not check mTitleText for null, so it
        // needs onCreate to have run.
        mTitleText.setText(getString(resid));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    public void setTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    @Override
    public void setTitleColor(@ColorRes int titleColor) {
        if (mTitleText != null) {
            // The argument is a color resource id, resolved here through getResources().getColor.
            mTitleText.setTextColor(getResources().getColor(titleColor));
        }
    }

    public String getTitleStr() {

        // Throws if called before onCreate has found the title view.
        return mTitleText.getText().toString();
    }

    /**
     * 设置右上角按钮是否显示
     */
    public void setRightButtonVisible(int visible) {
        if (mUprightButton != null)
            mUprightButton.setVisibility(visible);
    }

    public ImageButton getImageBack() {
        return mBackImageButton;
    }

    public Button getbtn_right() {
        return mUprightButton;
    }

    protected FrequencyDistributionBarView getDeviceView() {
        return device_view;
    }


    public void hideTitleView() {
        if (titleLayout != null)
            titleLayout.setVisibility(View.GONE);
    }

    public void showTitleView() {
        if (titleLayout != null)
            titleLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 准备加载对话框时设置其显示内容
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Applies only to dialogs shown by id through the older showDialog path; the showloading
        // overloads set the text themselves.
        if (id == DIALOG_LOADING && dialog != null) {
            LoadingDialog loadingDialog = (LoadingDialog) dialog;
            loadingDialog.setDialogContent(strContent);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * 关闭加载框
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Clearing the field makes the next showloading build a new dialog, so cancel
                // settings and attached tasks from earlier calls do not carry over.
                loadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    public boolean isShowLoading() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    /**
     * 是否可以取消
     */
    public void showloading(String content, boolean isCancelable) {
        // The cancel flags are written to the shared dialog, so they stay in effect for later
        // calls to the one-argument overload until dismissLoading drops it.
        this.strContent = content;
        try {
            if (loadingDialog == null) {
                loadingDialog = createDialg();
            }
            if (loadingDialog != null) {
                loadingDialog.setDialogContent(strContent);
                loadingDialog.setCancelable(isCancelable);
                loadingDialog.setCanceledOnTouchOutside(isCancelable);
                // Showing a dialog on an activity that is finishing can fail because its window is
                // going away, so that case only updates the dialog.
                if (!isFinishing())
                    loadingDialog.show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 默认为不可取消加载框
     */
    public void showloading(String content) {
        // Leaves the cancel flags as they are: after showloading("a", true) without a dismiss in
        // between, showloading("b") shows a dialog that can still be cancelled.
        this.strContent = content;
        try {
            if (loadingDialog == null) {
                loadingDialog = createDialg();
            }
            if (loadingDialog != null) {
                loadingDialog.setDialogContent(strContent);
                if (!isFinishing())
                    loadingDialog.show();
            }
        } catch (Exception e) {

        }

    }

    // Attaches the task and listener to the shared dialog before showing it; what cancelling does
    // with them is up to LoadingDialog.
    public void showloading(CustomAsyncTask customAsyncTask, String content, CancelLoadingDialogListener listener) {
        this.strContent = content;
        try {
            if (loadingDialog == null) {
                loadingDialog = createDialg();
            }
            if (loadingDialog != null) {
                loadingDialog.setAttachedAsyncTask(customAsyncTask);
                loadingDialog.setCancelLoadingDialogListener(listener);
                loadingDialog.setDialogContent(strContent);
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }


    /**********************
     * 异地登录下线广播接收
     **************************************/
    private DialogReceiver mDialogReceiver;
    // Non-null while a logout notice is on screen; it is cleared only by the confirm button, so
    // repeated broadcasts in the meantime do not stack dialogs.
    CustomOneBtnDialog mCustomOneBtnDialog;

    // Receives the remote-login broadcast and shows one logout notice on the activity AppManager
    // reports as current, which may differ from this activity.
    class DialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCustomOneBtnDialog != null)
                return;

            if (AppManager.getAppManager().currentActivity() == null)
                return;

            CustomOneBtnDialog.Builder builder = new CustomOneBtnDialog.Builder(AppManager.getAppManager()
                    .currentActivity()).setTitle("下线通知")
                    .setMessage("您的帐号已经在其它手机登录！如非本人操作，则密码可能已经泄露，建议修改密码后再重新登录。")
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Confirming resets the shared login and device flags in LeConfig and
                            // deletes the two saved search-record files from internal storage
                            // before closing the notice.
                            LeConfig.isLogin = false;  //未登录
                            LeConfig.isReady = false;  //未准备
                            LeConfig.isDeviceConnect = false; //设备未连接
                            LeConfig.isDeviceOnline = 1;
                            File file = getFilesDir();
                            File story_file = new File(file, "tell_story_search_records.txt");
                            story_file.delete();
                            file = getFilesDir();
                            story_file = new File(file, "push_story_search_records.txt");
                            story_file.delete();
                            dialog.dismiss();
                            // Clearing the field lets a later remote-login broadcast show a new
                            // notice.
                            mCustomOneBtnDialog = null;
                        }
                    });

            mCustomOneBtnDialog = builder.create();
            // The window type is set to a system alert, and the dialog cannot be cancelled, so the
            // confirm button is the only way to close it.
            mCustomOneBtnDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mCustomOneBtnDialog.setCancelable(false);
            mCustomOneBtnDialog.setCanceledOnTouchOutside(false);
            mCustomOneBtnDialog.show();
        }

    }

    // Injection runs after the wrapped layout is attached, so it sees the inflated views.
    @Override
    public void setContentView(int layoutResID) {
        setContentViewWithoutInject(layoutResID);
        Injector.inject(this);

    }


    public void setContentViewWithoutInject(int layoutResID) {
        // Emptying the old container detaches titleLayout; without it, adding the same title view
        // to the new container would throw because it still has a parent.
        if (ly_content1 != null) {
            ly_content1.removeAllViews();
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(layoutResID, null);
        ly_content1 = new RelativeLayout(this);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ly_content1.setLayoutParams(layoutParam);
        RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(layoutParam1);
        ly_content1.addView(titleLayout);
        // The content is placed below the title through a BELOW rule that uses the id of the title
        // layout's root view.
        View topView = ly_content1.getChildAt(0);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 相对于titleLayout下方
        relativeParams.addRule(RelativeLayout.BELOW, topView.getId());
        contentView.setLayoutParams(relativeParams);
        ly_content1.addView(contentView);
        super.setContentView(ly_content1);
    }

    // Builds a vertical LinearLayout with the title bar first and the given view under it, reusing
    // the container on later calls; the given view is detached from any old parent first, because
    // a view with a parent cannot be added again.
    public void setExContentView(View view) {
        // 算法： 制订线性局部。在线性局部中添加标题布局。线性布局中添加参数的layoutid
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // view设置layoutParams
        view.setLayoutParams(layoutParams);
        // 线性布局初始化
        if (ly_content == null) {
            ly_content = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ly_content.setLayoutParams(layoutParams1);
            ly_content.setOrientation(LinearLayout.VERTICAL);
        } else {
            ly_content.removeAllViews();
        }
        ly_content.removeAllViews();
        // 先添加标题布局
        ly_content.addView(titleLayout);
        // 添加之前，重置view父布局
        if (view.getParent() != null) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }
        ly_content.addView(view);
        // Passes a View, so this reaches the framework's setContentView(View) and does not run the
        // Injector.
        setContentView(ly_content);
    }

    // Subclasses may override this to choose another orientation; onCreate calls it only when the
    // launch extra is absent or false.
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Posts the toast onto the given activity's UI thread so it can be called from background
    // threads; the application context is used for the toast itself.
    protected void showToastLong(Activity activity, final String string) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
            }
        });
    }

    private class NetWorkChangeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info3g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Disconnect is reported whatever the action is; availability is reported only for
            // CONNECTIVITY_ACTION and only if Tools.isNetworkAvailable2 also returns true.
            if ((info3g == null || !info3g.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected())) {
                onNetworkDisconnect();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (Tools.isNetworkAvailable2(BaseActivity.this)) {
                    BaseActivity.this.onNetworkAvailable();
                }
            }

        }
    }

    // Prompts that Tools.isNotNullStr rejects are skipped and nothing is shown.
    public void toastShow(String prompt) {
        if (Tools.isNotNullStr(prompt)) {
            AlertMessage.show(this, prompt);
        }
    }

}
