/*
 * Application subclass that holds the process-wide state: the static context and instance set in
 * onCreate, the logged-in user and device, and order and collection ids. On start it sets up
 * preferences, the image loader, server URLs, the IM helper and the audio converter. In the main
 * process only, it also builds a receiver for the notification-deleted action. mHandler turns
 * status codes into user-facing effects. Code -3 (account logged in elsewhere) logs out, clears
 * the saved user and restarts the login screen. Code -5 (device controlled by another relative)
 * logs out and restarts the login screen but keeps the user. Code -1 posts a single device-offline
 * notification. The hasShow flag stops repeat offline notifications; startCommunicate clears it
 * when the notification is tapped or swiped away.
 */
package com.letv.yiboxuetang;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.letv.yiboxuetang.constant.RequestResultCodeConstant;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.audioconverter.AndroidAudioConverter;
import com.letv.yiboxuetang.audioconverter.callback.ILoadCallback;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.receiver.BaseReceiverFactory;
import com.letv.yiboxuetang.receiver.Communication;
import com.letv.yiboxuetang.receiver.ReceiverFactory;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.AppManager;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;
import com.letv.yiboxuetang.widget.OfflineNotificationDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Map;

public class LeXiaoXiaoBanApp extends Application implements Communication {

    /**
     * Set in onCreate; null before the application object is created.
     */
    public static LeXiaoXiaoBanApp instance;
    private LeMachine mLeBaby;
    private LeUser mLeUser;
    private final boolean isDebug = false;
    // 处理下线及掉线消息
    private Handler mHandler = new Handler() {
        // Runs on the thread whose Looper the Handler was created on, which is the main thread
        // here because the field is built while the Application is constructed; other message
        // codes, and -1 while hasShow is true, are ignored.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -3) {
                // 帐号在其它手机登录
                Intent logoutIntent = new Intent("com.letv.xiaoxiaoban.activity.logout");
                // The logout broadcast and the two flags are applied before the activity check, so
                // they take effect even when no dialog can be shown.
                getAppContext().sendBroadcast(logoutIntent);
                LeConfig.isLogin = false;
                LeConfig.isDeviceConnect = false;
                Activity activity = AppManager.getAppManager().currentActivity();
                // With no foreground activity, the function returns early: no dialog appears, the
                // user is not forgotten and the login screen is not started.
                if (activity == null) {
                    return;
                }
                CustomOneBtnDialog dialog = new CustomOneBtnDialog.Builder(activity)
                        .setTitle("下线通知")
                        .setMessage("您的帐号已经在其它手机登录！如非本人操作，则密码可能已经泄露，建议修改密码后再重新登录。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The socket manager is released only through the button;
                                // dismissing the dialog any other way still runs the dismiss
                                // listener below.
                                SocketThreadManager.releaseInstance();
                            }
                        })
                        .create();
                // Runs on every dismissal, including the one from the button. It deletes both
                // story search history files and calls forgetUser before opening login. NEW_TASK
                // is needed because the activity is started from the application context.
                // CLEAR_TASK drops the existing back stack, so the user cannot go back into the
                // logged-out screens.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        File filesDir = getAppContext().getFilesDir();
                        new File(filesDir, Constant.TELL_STORY_SERACH_FILE).delete();
                        new File(filesDir, Constant.PUSH_STORY_SERACH_FILE).delete();
                        getInstance().forgetUser();
                        Intent loginIntent = new Intent(getAppContext(), LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getAppContext().startActivity(loginIntent);
                    }
                });
                dialog.show();
            } else if (msg.what == -5) {
                // 设备正被其他亲友控制
                Intent logoutIntent = new Intent("com.letv.xiaoxiaoban.activity.logout");
                getAppContext().sendBroadcast(logoutIntent);
                LeConfig.isLogin = false;
                LeConfig.isDeviceConnect = false;
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity == null) {
                    return;
                }
                CustomOneBtnDialog dialog = new CustomOneBtnDialog.Builder(activity)
                        .setTitle("下线通知")
                        .setMessage("您有其他亲友正在连接控制波比侠设备，请休息片刻。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // Unlike the -3 case, this path keeps the saved user, the history files and the
                // socket manager, and only sends the user back to login.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent loginIntent = new Intent(getAppContext(), LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getAppContext().startActivity(loginIntent);
                    }
                });
                dialog.show();
            } else if (msg.what == -1 && !hasShow) {
                // 设备掉线，在通知栏提醒
                hasShow = true;
                // hasShow was set just above, so further -1 messages are dropped until the
                // notification-deleted broadcast reaches startCommunicate and clears it.
                Intent deleteIntent = new Intent("notification_deleted_action");
                // Uses the static context field, which onCreate sets to the application context.
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Both the content intent and the delete intent broadcast
                // notification_deleted_action. Tapping or swiping the notification away therefore
                // re-arms the offline alert through startCommunicate.
                NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.gray_tip_icon)
                        .setTicker("波比侠掉线通知提醒")
                        .setLargeIcon(BitmapFactory.decodeResource(LeXiaoXiaoBanApp.this.getResources(), R.drawable.ico))
                        .setContentTitle("设备掉线？")
                        .setContentText("请确认设备已开机并连接WIFI,并尝试重启App")
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(PendingIntent.getBroadcast(getAppContext(), RequestResultCodeConstant.NOTIFICATION_DELECT_REQUEST, deleteIntent, 0));
                // Both PendingIntents use request code NOTIFICATION_DELECT_REQUEST and an equal Intent, so they resolve
                // to the same PendingIntent.
                builder.setDeleteIntent(PendingIntent.getBroadcast(getAppContext(), RequestResultCodeConstant.NOTIFICATION_DELECT_REQUEST, deleteIntent, 0));
                Notification notification = builder.build();
                // With FLAG_AUTO_CANCEL the notification is removed when tapped, which also fires
                // the content broadcast.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Fixed id 0, so any later notify with id 0 replaces this notification instead of
                // adding another.
                notificationManager.notify(0, notification);
            }
        }
    };
    public static Map<String, Object> globalMeta = null;
    public static String ordernumber;
    public String kidAge;
    private static Context context;
    /**
     * collectionId and orderId are reset to 0 by forgetUser; growth_period is not.
     */
    private int collectionId;
    private int orderId;
    private int growth_period;

    private static OfflineNotificationDialog mOfflineNotificationDialog;

    public void setBaby(LeMachine baby) {
        mLeBaby = baby;
    }

    public LeMachine getBaby() {
        return mLeBaby;
    }

    public void setUser(LeUser s) {
        mLeUser = s;
    }

    /**
     * Returns null before setUser is called and after forgetUser.
     */
    public LeUser getUser_2() {
        return mLeUser;
    }

    private ImHelper mImHelper;

    /**
     * Null until onCreate has run, so callers made during attachBaseContext or from other
     * processes before their onCreate get null.
     */
    public static Context getAppContext() {
        return context;
    }

    private DisplayImageOptions options;

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Replacing the handler means later getmHandler callers no longer reach the -3, -5 and -1
     * handling above.
     */
    public void setmHandler(Handler h) {
        mHandler = h;
    }


    public static LeXiaoXiaoBanApp getInstance() {
        return instance;
    }


    /**
     * MultiDex.install must run here, before onCreate, so classes stored in secondary dex files
     * can be loaded during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The order matters: context must be set before LePreference gets it, and LePreference must
     * have a context before the play mode is read.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LePreference.getInstance().setContext(context);
        instance = this;
        mLeUser = null;
        mLeBaby = null;

        // Falls back to mode 3 when no play mode has been saved.
        LeConfig.PlayMode = LePreference.getInstance().getInt("playmode", 3);


        initImageLoader();
        readConfig();
        mImHelper = new ImHelper();
        removeTempFromPref();
        // onCreate runs once in every process of the app. The receiver is built only when the
        // current process name equals the package name, and a null name from getCurrentProcessName
        // also skips it.
        if (TextUtils.equals(getCurrentProcessName(getAppContext()), this.getPackageName())) {
            IntentFilter intentFilter = new IntentFilter("notification_deleted_action");
            receiverFactory = BaseReceiverFactory.getInstance();
            receiverFactory.buildReceiver(getAppContext(), intentFilter, this);
        }


        // Loading failures are only printed; startup continues either way.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });

    }

    private ReceiverFactory receiverFactory;
    /**
     * Set to true by the offline dialog's button.
     */
    public boolean clickKnow = false;
    /**
     * Guards the device-offline notification in mHandler; startCommunicate sets it back to false.
     */
    public boolean hasShow = false;

    /**
     * Repeats the process check from onCreate so that only the process that built the receiver
     * tries to destroy it.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (TextUtils.equals(getCurrentProcessName(getAppContext()), this.getPackageName())) {
            if (receiverFactory != null) {
                receiverFactory.destroyBuildReceiver(getAppContext());
            }
        }
    }

    /**
     * The method is the Communication callback given to buildReceiver in onCreate; only the
     * notification-deleted action has an effect, re-enabling the offline notification.
     */
    @Override
    public void startCommunicate(Context context, Intent mIntent) {
        if (mIntent != null) {
            if ("notification_deleted_action".equals(mIntent.getAction())) {
                hasShow = false;
            }
        }
    }

    /**
     * @return 返回当前进程名
     */
    private String getCurrentProcessName(Context context) {
        // Finds the entry in the running process list whose pid matches this process and returns
        // its name. It returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * The display options are not set as the loader's defaults, so they apply only where a caller
     * passes getDisplayImageOptions(). RGB_565 stores 2 bytes per pixel instead of 4 for
     * ARGB_8888, and failed loads show default_cover.
     */
    private void initImageLoader() {
        // UIL默认配置之外，会经常使用到得选项
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The complete configuration for the Universal ImageLoader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).writeDebugLogs() // Remove for release app
                .build();
        // init must complete before any ImageLoader display call, which is why it runs early in
        // onCreate.
        ImageLoader.getInstance().init(configuration);
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return options;
    }

    public ImHelper getImHelper() {
        return mImHelper;
    }

    /**
     * All three URL fields get the same value, the server_url string resource.
     */
    private void readConfig() {
        HttpUtils.API_URL = getString(R.string.server_url);
        HttpUtils.HOST_API = HttpUtils.API_URL;
        HttpUtils.HOST_RESOURCE = HttpUtils.API_URL;
    }

    /**
     * commit writes synchronously, so the temp image key is gone before onCreate continues.
     */
    private void removeTempFromPref() {
        SharedPreferences pref = getSharedPreferences("myApp", MODE_PRIVATE);
        pref.edit().remove("pref_temp_images").commit();
    }

    /**
     * Clears the session ids, the user, the saved password, the login flag and three preference
     * keys; the saved telephone and mLeBaby are left as they are.
     */
    public void forgetUser() {
        collectionId = 0;
        orderId = 0;
        mLeUser = null;
        SharedPreferences preferences = getSharedPreferences(Constant.USER_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString(Constant.PWD, "").commit();
        LeConfig.isLogin = false;
        LePreference.getInstance().delete("usersig");
        LePreference.getInstance().delete("selectedpainpoint");
        LePreference.getInstance().delete("lastLaunchTime");
    }

    /**
     * 重连时 显示弹框
     */
    private void popOfflineNotification() {
        if (clickKnow || (mOfflineNotificationDialog != null && mOfflineNotificationDialog.isShowing())) {
            return;
        }

        mOfflineNotificationDialog =
                new OfflineNotificationDialog.Builder(getAppContext())
                        .setTitle("")
                        .setMessage("")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clickKnow = true;
                            }
                        })
                        .create();
        mOfflineNotificationDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        if (!mOfflineNotificationDialog.isShowing()) {
            mOfflineNotificationDialog.show();
        }
    }


    /**
     * 隐藏 重连时 显示弹框
     */
    private void hideOfflineNotification() {
        if (mOfflineNotificationDialog != null) {
            mOfflineNotificationDialog.dismiss();
            mOfflineNotificationDialog = null;
        }
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Not cleared by forgetUser, so it survives a logout until set again.
     */
    public int getGrowth_period() {
        return growth_period;
    }

    public void setGrowth_period(int growth_period) {
        this.growth_period = growth_period;
    }
}
