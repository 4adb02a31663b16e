/*
 * Runs an IAsyncTask's doInbackground off the main thread and hands the ResponseResult to its
 * onRecieveData on the main thread. A null result or a cancellation is turned into a
 * ResponseResult built from -1 codes, so the listener does not get null. A status of -2 skips the
 * listener and opens one offline dialog; dismissing it logs the user out and restarts at the login
 * screen. From API 11 the task runs on the thread pool, or on the serial executor after
 * setSerialExecutor.
 */
package com.letv.yiboxuetang.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * 封装了AsyncTask, <br>
 * 使用如下
 * <p>
 * new CustomAsyncTask(Activity,
 * IAsyncTask).execute(message); <br>
 * 或 <br>
 * new CustomAsyncTask(Activity, IAsyncTask).execute();
 */
public class CustomAsyncTask extends AsyncTask<Void, Void, ResponseResult> {
    private static final String TAG = "CustomAsyncTask";

    private String mCustomAlterMessage = "请检查网络连接!";

    protected Activity mActivity;
    protected IAsyncTask mAsyncTask;
    private CustomOneBtnDialog dialog;

    private Runnable mNoSuccessRunnable;

    private Executor mExecutor;

    public CustomAsyncTask(Activity activity, IAsyncTask iAsyncTask) {
        mActivity = activity;
        mAsyncTask = iAsyncTask;
    }

    private void doExecute() {
        // From API 11, executeOnExecutor lets this task choose its executor; below that, execute
        // uses the platform default.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(mExecutor != null ? mExecutor : AsyncTask.THREAD_POOL_EXECUTOR,
                    (Void[]) null);
        } else {
            execute((Void[]) null);
        }
    }

    /**
     * Each instance can run only once, because AsyncTask throws IllegalStateException if either
     * overload is called a second time.
     */
    public void execute() {
        doExecute();
    }

    public void execute(String customMessage) {
        setCustomAltertMessage(customMessage);
        doExecute();
    }

    @Override
    protected ResponseResult doInBackground(Void... params) {
        // params 参数暂时没用， 如有需求可以实现
        if (mAsyncTask != null) {
            // Runs on a worker thread even though it receives the activity, so the implementation
            // must not touch views here.
            return mAsyncTask.doInbackground(mActivity);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mAsyncTask != null) {
            ResponseResult result = new ResponseResult(
                    -1, "用户取消", -1);
            mAsyncTask.onRecieveData(mActivity, result);
        }
        // Cleared after the cancellation result is delivered, so the task no longer holds the
        // listener.
        mAsyncTask = null;
    }

    @Override
    protected void onPostExecute(ResponseResult result) {
        super.onPostExecute(result);
        if (result == null) {
            if (mNoSuccessRunnable != null) {
                mNoSuccessRunnable.run();
            }
            if (mAsyncTask != null) {
                // Null means doInbackground returned nothing; the listener gets a result built
                // from -1, an empty message and -1 instead of null.
                ResponseResult r = new ResponseResult(
                        -1, "", -1);
                mAsyncTask.onRecieveData(mActivity, r);
            }
        } else if (result != null
                && result.status == -2) {
            // 登录已失效，提示用户并返回登录页

            if (dialog == null
                    || !dialog.isShowing()) {
                // The dialog is attached to AppManager's current activity rather than mActivity;
                // if there is no activity, the -2 result is dropped.
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity == null) {
                    // 根本不存在Activity
                    return;
                }
                dialog = new CustomOneBtnDialog.Builder(
                        activity)
                        .setTitle("下线通知")
                        .setMessage("您的帐号已失效")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The socket manager is released only on the button press. The
                                // dismiss listener below carries out the rest of the logout on any
                                // dismissal.
                                SocketThreadManager.releaseInstance();
                            }
                        }).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Intent logoutIntent = new Intent("com.letv.xiaoxiaoban.activity.logout");
                        LeXiaoXiaoBanApp.getAppContext().sendBroadcast(logoutIntent);
                        LeConfig.isLogin = false;
                        LeConfig.isDeviceConnect = false;

                        File filesDir = LeXiaoXiaoBanApp.getAppContext().getFilesDir();
                        File storytellSearchRecords = new File(filesDir, "tell_story_search_records.txt");
                        storytellSearchRecords.delete();
                        File storypushSearchRecords = new File(filesDir, "push_story_search_records.txt");
                        storypushSearchRecords.delete();

                        LeXiaoXiaoBanApp.getInstance().forgetUser();
                        Intent intent = new Intent(LeXiaoXiaoBanApp.getAppContext(), LoginActivity.class);
                        // NEW_TASK is required because the start comes from the application
                        // context. Together with CLEAR_TASK it removes existing activities, so
                        // Back cannot return to screens of the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        LeXiaoXiaoBanApp.getAppContext().startActivity(intent);
                    }
                });
                dialog.show();
            }
        } else {
            if (mAsyncTask != null) {
                mAsyncTask.onRecieveData(mActivity, result);
            }
        }
    }

    /**
     * Makes doExecute use AsyncTask.SERIAL_EXECUTOR for this instance, so call it before execute.
     * The reflective call also tries to set the serial executor as the process default, and any
     * failure there is only printed.
     */
    public void setSerialExecutor() {
        mExecutor = AsyncTask.SERIAL_EXECUTOR;
        try {
            Method m = CustomAsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
            m.invoke(null, AsyncTask.SERIAL_EXECUTOR);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void setCustomAltertMessage(String customMessage) {
        mCustomAlterMessage = customMessage;
    }
}
