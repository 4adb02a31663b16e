/*
 * Runs the settings screen: it shows the installed version name and the cache size, clears cached
 * data and downloaded media, checks a remote endpoint for a newer app version, downloads the APK
 * and hands it to the system installer, and logs the user out. View fields are bound by injection,
 * and onClick routes the clickable ids to helper methods. The update flow shares state across
 * several pieces: startDownloadNewestVersion builds a dialog and starts DownloadTask. The
 * background task writes progress counters into this activity, and the speed receiver registered
 * in onCreate fills in netSpeed for the progress text. Logout and cache clearing both delete a
 * long list of LePreference keys and local record files, then either reload the cache size or move
 * to the login screen.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.AppVersion;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.service.Net_Service;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.ACache;
import com.letv.yiboxuetang.util.CacheManager;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.CustomUpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

/**
 * Implements View.OnClickListener so that every view injected with click = true can share the
 * single onClick switch below.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound with click = true, but onClick has no case for its id, so its state is handled only
     * through the checked-change listener set in onResume.
     */
    @InjectView(id = R.id.float_window_checkbox, click = true)
    private CheckBox mFloatWindowCheckBox;

    /**
     * Mirrors the "connectinnerip" preference: onCreate sets it from the stored value (default
     * false) and saves every change back.
     */
    @InjectView(id = R.id.connectinnerip_onoff)
    private CheckBox connectinnerip_onoff;

    @InjectView(id = R.id.currentSoftVersionTextView)
    private TextView currentSoftVersionTextView;

    /**
     * Shows the string from CacheManager.getCacheSize, read once in onCreate and again after the
     * cache-clear dialog is confirmed.
     */
    @InjectView(id = R.id.tv_cachesize)
    private TextView tv_cachesize;


    @InjectView(id = R.id.setting_clear_template_btn, click = true)
    private Button setting_clear_template_btn;

    @InjectView(id = R.id.setting_clearcache_btn, click = true)
    private View setting_clearcache_btn;

    @InjectView(id = R.id.setting_update_btn, click = true)
    private View setting_update_btn;
    @InjectView(id = R.id.btn_opexplain, click = true)
    private Button btn_opexplain;
    @InjectView(id = R.id.setting_feedback_btn, click = true)
    private Button setting_feedback_btn;
    @InjectView(id = R.id.setting_about_btn, click = true)
    private Button setting_about_btn;
    @InjectView(id = R.id.btn_customservice, click = true)
    private Button btn_customservice;
    @InjectView(id = R.id.btn_faq, click = true)
    private Button btn_faq;

    /**
     * Has its own listener set in onCreate; since a View keeps only one click listener, that
     * listener is what runs for the exit row.
     */
    @InjectView(id = R.id.exitRelativeLayout, click = true)
    private View exitRelativeLayout;

    /**
     * Builder of the update dialog, kept after create() because DownloadTask and the click
     * handlers reach its progress bar and text views through it; each call to
     * startDownloadNewestVersion replaces it.
     */
    CustomUpdateDialog.Builder updateDialogBuilder;


    /**
     * Loaded from the "floatWindowVisibility" preference in onResume and written back in onPause.
     */
    private boolean mFloatWindowVisible = true;
    /**
     * The dialog shared by the version prompt and the download progress view; it is set to null
     * whenever it is dismissed, so a null value means that no dialog is live.
     */
    CustomUpdateDialog mProgressDialog;

    /**
     * The running download, if any; it is set to null when the user cancels, so a later cancel
     * does nothing.
     */
    DownloadTask mDownloadTask;

    /**
     * Receiver registered in onCreate and unregistered in onDestroy; it is set to null after
     * unregistering so the unregister step runs only once.
     */
    BroadcastReceiver broadcastReceiver;

    /**
     * Written by DownloadTask on its worker thread and read by onProgressUpdate on the UI thread;
     * totalFileLen is -1 when the server sends no content length.
     */
    private int downloadLen, totalFileLen;

    /**
     * Latest "speed" extra received for the "com.letv.xiaoxiaoban.speed" action; it starts empty,
     * so the speed label stays blank until the first broadcast arrives.
     */
    String netSpeed = "";


    /**
     * Downloads the APK on a worker thread while holding a partial wake lock. Its String result
     * has three meanings: the saved file path on success, an error text on a non-200 reply or an
     * exception, and null when cancelled. onPostExecute uses the ".apk" suffix to tell a path from
     * an error.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private final Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Expects two arguments: sUrl[0] is the download URL and sUrl[1] is the version string,
         * which becomes part of the file name.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " "
                        + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                final int fileLength = connection.getContentLength();
                // Published to the activity so the progress text can show the total size; -1
                // passes straight through to that text.
                SettingActivity.this.totalFileLen = fileLength;
                // download the file
                input = connection.getInputStream();
                // For version "2.3.1" the file is <external storage>/download/ followed by the
                // fixed prefix, then "2.3.1.apk", so each version gets its own file, and a repeat
                // download of the same version overwrites it.
                String apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/download/com.letv.xiaoxiaoban" + sUrl[1] + ".apk";
                // mkdir creates only this last folder level, which is enough because the external
                // storage root already exists.
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // Opening the stream creates or truncates the target file, so a partly written
                // file from an earlier attempt is replaced.
                output = new FileOutputStream(apkFilePath);
                byte[] data = new byte[4096];
                long total = 0;
                int count;

                // Reads in 4096-byte chunks until read returns -1 at end of stream; count can be
                // any value from 1 to 4096.
                while ((count = input.read(data)) != -1) {
                    // allow canceling the download
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }

                    total += count;
                    // Cumulative byte count for the size label; the cast to int keeps only the low
                    // 32 bits of total.
                    SettingActivity.this.downloadLen = (int) total;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // With 2048 of 8192 bytes read, total * 100 / fileLength = 204800 / 8192 =
                        // 25. Because total is a long, the multiplication happens in long
                        // arithmetic. When fileLength is -1 or 0, no progress is published and the
                        // bar keeps its last value.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                // The path is returned only after the loop ends normally; the finally block closes
                // the file before onPostExecute can use it.
                return apkFilePath;
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, becomes its exception
                // text, which onPostExecute shows as a download error.
                return e.toString();
            } finally {
                // The output stream is closed before the input stream. Both live in one try block,
                // so if closing the output throws, the input stays unclosed and the exception is
                // ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                // The connection is released on every path, including the early HTTP-error return
                // and cancellation.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread inside execute(), before doInBackground starts. mProgressDialog
         * must therefore already exist, which is why the positive-button handler creates it before
         * calling execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            // The dialog is shown only while the activity is not finishing, so a window is never
            // attached to a closing activity.
            if (!isFinishing()) {
                mProgressDialog.show();
            }
        }

        /**
         * Both the cancel listener and the negative button call cancel(true); this callback then
         * runs on the UI thread, and the isHeld check keeps it from releasing a lock that is
         * already released.
         */
        @Override
        protected void onCancelled(String result) {
            // onPostExecute is not called for a cancelled task, so release the lock here
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        /**
         * Runs only for tasks that were not cancelled. It releases the lock, closes the progress
         * dialog, and stops Net_Service, then branches on the result string.
         */
        @Override
        protected void onPostExecute(String result) {
            // Release is unconditional here because onPreExecute always acquires the lock before
            // doInBackground can return.
            mWakeLock.release();
            mProgressDialog.dismiss();
            mProgressDialog = null;
            stopService(new Intent(SettingActivity.this, Net_Service.class));
            // Success is detected by the suffix alone, since doInBackground returns the file path
            // only on a complete download.
            if (result != null && result.endsWith(".apk")) {
                Toast.makeText(context, "File downloaded :" + result, Toast.LENGTH_LONG).show();

                // Before the installer opens, the "has_illustrated" flag in the
                // "com.letv.xiaoxiaoban.welcomepage" preferences is set to false; apply() writes
                // it asynchronously.
                SharedPreferences sp = getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                boolean flag = false;
                editor.putBoolean("has_illustrated", flag);
                editor.apply();

                // Opens the saved file with the package-archive MIME type so the system installer
                // handles it. FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(result);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            } else if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Receives the percentage published in doInBackground and refreshes the progress bar, the
         * speed label, and the "downloaded/total" size text from the shared activity fields.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The maximum is fixed at 100 because doInBackground publishes percentages, not byte
            // counts.
            updateDialogBuilder.pb_day.setMax(100);
            updateDialogBuilder.pb_day.setProgress(progress[0]);
            updateDialogBuilder.tv_netspeed.setText(netSpeed);
            // Renders the downloaded size in the accent color followed by "/" and the total size;
            // both numbers go through the platform formatter and then Tools.FormatFileSize.
            updateDialogBuilder.tv_filetip.setText(Html.fromHtml("<font color =\"#4fbafc\">"
                + Tools.FormatFileSize(Formatter.formatFileSize(SettingActivity.this, downloadLen))
                + "/</font>"
                + Tools.FormatFileSize(Formatter.formatFileSize(SettingActivity.this, totalFileLen))));
        }

    }

    /**
     * Shows a loading indicator and requests the latest version for the "android_xxp" platform
     * with GET. When the server version is newer than the installed versionName, it opens the
     * update dialog; otherwise it shows a toast.
     */
    private void checkForNewestVersion() {
        showloading("");

        CustomAsyncTask getUserTask = new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("platform", "android_xxp");
                params.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/app/version", params, "GET");

            }

            // Runs after the request completes. The loading indicator is dismissed first so it
            // closes on every branch, including a failed reply or an AppVersion that cannot be
            // parsed.
            @Override
            public void onRecieveData(Activity activity, ResponseResult response) {
                dismissLoading();

                if (response.isSuccess()) {
                    // A null result from deserialization ends the flow silently, with no toast.
                    AppVersion appVersion = JsonSerializer.getInstance().deserialize(response.data, AppVersion.class);
                    if (appVersion != null) {
                        try {
                            // Compares against the installed versionName, the same value that
                            // onCreate shows in currentSoftVersionTextView.
                            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            if (compareVersions(appVersion.value, currentVersion) > 0) {
                                startDownloadNewestVersion(appVersion.value, appVersion.download_url, appVersion.desc);
                            } else {
                                Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On failure the response's data field itself is shown as the toast text.
                    Toast.makeText(getApplicationContext(), response.data, Toast.LENGTH_SHORT).show();
                }
            }
        });
        getUserTask.execute();
    }

    /**
     * Compares two version strings number by number and returns 1, -1 or 0. For example, "v1.10.2"
     * against "1.9" gives parts [1,10,2] and [1,9]; the first parts are equal, and 10 > 9 at index
     * 1, so the result is 1. Missing parts count as 0, so "1.2" equals "1.2.0".
     */
    private int compareVersions(String a, String b) {
        // Leading non-digits are removed first so that a prefix like "v" does not produce an empty
        // first part. An empty or all-letter string then splits to [""], which the empty-length
        // check reads as 0.
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Runs of digits are compared as integers, not as text, so "10" ranks above "9".
            int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Asks for confirmation first. On confirm it sets LeConfig.PlayMode to 2, deletes the two
     * search-record files and a fixed list of LePreference keys, and starts clearTemplate. It then
     * runs CacheManager.cleanApplicationData, shows a toast, and reloads the cache size label.
     */
    private void clearCache() {

        CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this).setTitle("提示").setMessage("确定清除本地缓存吗?")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LeConfig.PlayMode = 2;

                    // Both record files sit under the app's internal files directory; File.delete
                    // returns false for a missing file, so a repeat clear is harmless.
                    File filesDir = getFilesDir();

                    File tellStoryRecordsFile = new File(filesDir, "tell_story_search_records.txt");
                    tellStoryRecordsFile.delete();

                    File pushStoryRecordsFile = new File(filesDir, "push_story_search_records.txt");
                    pushStoryRecordsFile.delete();

                    // The same preference keys are deleted in doExitApp; a key added to one list
                    // may also be needed in the other.
                    LePreference.getInstance().delete("TELLSTORY_CACHE"); // 清空讲故事的缓存

                    LePreference.getInstance().delete("PUSHSTORY_CACHE"); // 清空看故事的缓存
                    LePreference.getInstance().delete("PUSHSLIDE_CACHE"); // 清空看故事的缓存

                    LePreference.getInstance().delete("BABYRADIO_CACHE");
                    LePreference.getInstance().delete("SUITCARTOON_CACHE");
                    LePreference.getInstance().delete("LASTBABYRADIO_TIMESTAMP"); // 清空小广播的缓存
                    LePreference.getInstance().delete("LASTSUITCARTOON_TIMESTAMP"); // 清空小广播的缓存
                    LePreference.getInstance().delete("SHARERANK_CACHE"); // 清空分享排行的缓存

                    LePreference.getInstance().delete("LASTPUSH_TIMESTAMP"); // 清空看故事拉取的时间戳

                    LePreference.getInstance().delete("LAST_TIMESTAMP"); // 清空讲故事的缓存

                    LePreference.getInstance().delete("openradiodetailcount");
                    LePreference.getInstance().delete("opensuitforbabydetailcount");

                    LePreference.getInstance().delete("floatWindowVisibility"); // 清空悬浮窗的状态
                    LePreference.getInstance().delete("playmode"); // 清空播放模式
                    LePreference.getInstance().delete("usersig"); // 清空loginsig
                    LePreference.getInstance().delete("selectedpainpoint"); // 清空选择的位置点
                    LePreference.getInstance().delete("clickBookInfo"); // 清空点击故事的类型
                    LePreference.getInstance().delete("notipagain"); // 删除不再提示
                    LePreference.getInstance().delete("strCapPic"); // 删除截屏的保存路径
                    LePreference.getInstance().delete("playmode"); // 删除播放模式
                    LePreference.getInstance().delete("devicevolume"); // 删除音量大小
                    LePreference.getInstance().delete("init_picker_angle"); // 删除初始角度
                    LePreference.getInstance().delete("lastLaunchTime"); // 删除启动时间

                    // clearTemplate returns at once and does its deletions on a background thread,
                    // so they can still be running when the cache size below is read.
                    clearTemplate();

                    CacheManager.cleanApplicationData(SettingActivity.this, "");
                    toastShow("已清除本地缓存");
                    dialog.dismiss();
                    // Size reading is wrapped in a try block so a failure leaves the old label
                    // text in place instead of breaking the dialog callback.
                    try {
                        String cacheSize = CacheManager.getCacheSize(SettingActivity.this);
                        tv_cachesize.setText(cacheSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        // The dialog is only created and shown while the activity is not finishing.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Walks the tree depth-first but deletes only entries whose path ends in ".mp4", ".mp3" or
     * ".lrc". Other files stay, and so do directories unless their own name has one of these
     * endings. A null argument does nothing.
     */
    private void DeleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                // listFiles returns null for an unreadable directory, and the check skips it
                // instead of throwing.
                if (children != null) {
                    for (File child : children)
                        DeleteRecursive(child);
                }
            }
            if (fileOrDirectory.getAbsolutePath().endsWith(".mp4") || //
                fileOrDirectory.getAbsolutePath().endsWith(".mp3") || //
                fileOrDirectory.getAbsolutePath().endsWith(".lrc")) {

                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Runs two deletions on a background thread: the media files under the "xiaoxiaoban" folder on
     * external storage, then the whole folder named after the package. onPostExecute does nothing,
     * so callers get no completion signal.
     */
    private void clearTemplate() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... item) {
                // Only the media-type files are removed here; the folder structure and any other
                // files stay.
                DeleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiaoxiaoban/"));

                // The package-named folder is removed completely, including the folder itself,
                // through deleteDir.
                String templatePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/"+ SettingActivity.this.getPackageName();
                File template = new File(templatePath);
                deleteDir(template);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * Confirmation wrapper for clearTemplate alone; unlike clearCache, it leaves preferences,
     * record files and the cache-size label untouched.
     */
    private void clearTemplateCache() {
        CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this).setTitle("提示").setMessage("确定清除下载的影音模板吗?")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearTemplate();
                }
            });
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Deletes depth-first and returns true only if every entry and the directory itself were
     * removed. It stops at the first child that fails, so entries after it stay. For a missing
     * path it returns false.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();

            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Children must be emptied before their parent, because File.delete removes
                    // only empty directories.
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Sends the current user's sno to the logout endpoint with POST; with no user stored it does
     * nothing. The reply is not acted on, so logout continues locally whatever the server returns.
     */
    private void logout() {
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user != null) {
            CustomAsyncTask getUserTask = new CustomAsyncTask(this, new IAsyncTask() {

                // The user is captured when the task is built, so the request still has the sno
                // after doExitApp calls forgetUser, which happens later.
                LeUser lu = user;

                @Override
                public ResponseResult doInbackground(Activity activity) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("sno", lu.sno);
                    params.put("key", "YOUR_API_KEY");
                    ResponseResult responseResult = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/logout", params, "POST");
                    return responseResult;

                }

                @Override
                public void onRecieveData(Activity activity, ResponseResult response) {
                    response.isSuccess();

                }
            });
            // The argument passed to execute is a message string; how CustomAsyncTask uses it is
            // defined in that class.
            getUserTask.execute("获取信息失败，请检查网络连接!");
        }
    }

    /**
     * Ends the session locally. It starts the server logout, clears the same preference keys as
     * clearCache, and releases the socket manager. It then broadcasts the logout action, resets
     * the LeConfig login and device flags, deletes the record files and the ACache, forgets the
     * user, and opens LoginActivity.
     */
    private void doExitApp() {
        // Must run before forgetUser below, because logout reads the user from the application
        // object when it builds its request.
        logout();
        LePreference.getInstance().delete("TELLSTORY_CACHE"); // 清空讲故事的缓存

        LePreference.getInstance().delete("PUSHSTORY_CACHE"); // 清空看故事的缓存
        LePreference.getInstance().delete("PUSHSLIDE_CACHE"); // 清空看故事的缓存

        LePreference.getInstance().delete("BABYRADIO_CACHE");
        LePreference.getInstance().delete("SUITCARTOON_CACHE");
        LePreference.getInstance().delete("LASTBABYRADIO_TIMESTAMP"); // 清空小广播的缓存
        LePreference.getInstance().delete("LASTSUITCARTOON_TIMESTAMP"); // 清空小广播的缓存

        LePreference.getInstance().delete("SHARERANK_CACHE"); // 清空分享排行的缓存

        LePreference.getInstance().delete("LASTPUSH_TIMESTAMP"); // 清空看故事拉取的时间戳

        LePreference.getInstance().delete("LAST_TIMESTAMP"); // 清空讲故事的缓存

        LePreference.getInstance().delete("openradiodetailcount"); // 清空小广播播放数记录
        LePreference.getInstance().delete("opensuitforbabydetailcount"); // 清空适合宝宝播放数记录

        LePreference.getInstance().delete("floatWindowVisibility"); // 清空悬浮窗的状态
        LePreference.getInstance().delete("playmode"); // 清空播放模式
        LePreference.getInstance().delete("usersig"); // 清空loginsig
        LePreference.getInstance().delete("selectedpainpoint"); // 清空选择的位置点
        LePreference.getInstance().delete("clickBookInfo"); // 清空点击故事的类型
        LePreference.getInstance().delete("notipagain"); // 删除不再提示
        LePreference.getInstance().delete("strCapPic"); // 删除截屏的保存路径
        LePreference.getInstance().delete("playmode"); // 删除播放模式
        LePreference.getInstance().delete("devicevolume"); // 删除音量大小
        LePreference.getInstance().delete("init_picker_angle"); // 删除初始角度
        LePreference.getInstance().delete("lastLaunchTime"); // 删除启动时间

        // The socket manager is released before the logout broadcast is sent.
        SocketThreadManager.releaseInstance();
        sendBroadcast(new Intent("com.letv.xiaoxiaoban.activity.logout"));
        // These static flags are reset together, so code elsewhere that reads LeConfig sees a
        // fully logged-out, unbound state.
        LeConfig.isLogin = false;
        LeConfig.isDeviceActivated = false;
        LeConfig.isDeviceBinded = false;
        LeConfig.isInfoFilled = false;

        File filesDir = getFilesDir();

        File tellStoryRecordsFile = new File(filesDir, "tell_story_search_records.txt");
        tellStoryRecordsFile.delete();

        File pushStoryRecordsFile = new File(filesDir, "push_story_search_records.txt");
        pushStoryRecordsFile.delete();
        ACache.get(this).clear();
        LeXiaoXiaoBanApp.getInstance().forgetUser();

        // SINGLE_TOP reuses LoginActivity if it is already at the top; CLEAR_TASK is meant to drop
        // the activities of the current task.
        Intent mIntent = new Intent(this, LoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    /**
     * Returns true when any network whose type name is "MOBILE" (case-insensitive) is connected;
     * every entry is checked, and there is no early exit.
     */
    private boolean isUsingGPRSConnection() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

        boolean isGPRS = false;

        for (NetworkInfo net : netInfo) {

            if (net.getTypeName().equalsIgnoreCase("MOBILE") && net.isConnected()) {
                isGPRS = true;
            }
        }

        return isGPRS;
    }

    /**
     * Shows one dialog in two stages. First it is a prompt with the new version and change notes,
     * with the progress views hidden. Pressing the update button reveals the progress views,
     * starts Net_Service, and runs DownloadTask with the URL and version. The negative button and
     * cancelling both stop the task and close the dialog.
     */
    private void startDownloadNewestVersion(String newVersion, final String downloadURL, String desc) {
        // A mobile connection only triggers a warning toast; the dialog and download still
        // proceed.
        if (isUsingGPRSConnection()) {
            Toast.makeText(getApplicationContext(), "您当前正在使用移动流量!", Toast.LENGTH_SHORT).show();
        }
        // Any earlier builder and dialog are dropped, so each check starts from a new builder
        // whose views match the dialog created below.
        updateDialogBuilder = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        updateDialogBuilder = new CustomUpdateDialog.Builder(this).setTitle("发现新版本").setMessage("更新内容:\n" + desc)
            .setNegativeButton("", new DialogInterface.OnClickListener() {

                // Declining stops Net_Service and cancels any running download, which leads to
                // DownloadTask.onCancelled and releases the wake lock.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    stopService(new Intent(SettingActivity.this, Net_Service.class));
                    if (mDownloadTask != null) {
                        mDownloadTask.cancel(true);
                        mDownloadTask = null;
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                // Reuses the prompt dialog when it still exists and creates one only if it was
                // cleared in the meantime. It switches the layout into progress mode and then
                // starts the download.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The dialog must exist before execute, because DownloadTask.onPreExecute
                    // shows it on the same UI thread.
                    if (mProgressDialog == null) {
                        mProgressDialog = updateDialogBuilder.create();
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                    }
                    // Net_Service runs only for the length of the download;
                    // DownloadTask.onPostExecute and the negative button both stop it.
                    startService(new Intent(SettingActivity.this, Net_Service.class));

                    // Each view is null-checked because the builder fills these fields itself, and
                    // a layout may lack some of them.
                    if (updateDialogBuilder != null) {
                        if (updateDialogBuilder.umeng_update_frame != null) {
                            updateDialogBuilder.umeng_update_frame.setBackgroundResource(R.drawable.update_dlg_bg2);
                        }

                        if (updateDialogBuilder.pb_day != null) {
                            updateDialogBuilder.pb_day.setVisibility(View.VISIBLE);
                        }

                        if (updateDialogBuilder.tv_filetip != null) {
                            updateDialogBuilder.tv_filetip.setVisibility(View.VISIBLE);
                        }

                        if (updateDialogBuilder.tv_netspeed != null) {
                            updateDialogBuilder.tv_netspeed.setVisibility(View.VISIBLE);
                        }

                        if (updateDialogBuilder.tv_wifi != null) {
                            updateDialogBuilder.tv_wifi.setVisibility(View.VISIBLE);
                        }

                    }

                    // execute this when the downloader must be fired
                    mDownloadTask = new DownloadTask(SettingActivity.this);
                    // The version travels as the second argument and becomes part of the saved APK
                    // file name.
                    mDownloadTask.execute(downloadURL, newVersion);

                    // A back press can cancel the dialog because setCancelable(true) was set.
                    // Cancelling then stops the download and clears both references, just as the
                    // negative button does.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mDownloadTask != null) {
                                mDownloadTask.cancel(true);
                                mDownloadTask = null;
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }
                    });
                }
            });
        // The dialog is built and shown only when the activity is not finishing, and is reused if
        // it already exists.
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = updateDialogBuilder.create();
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();
            // The progress bar and the size, speed and network labels are hidden until the user
            // accepts. The version label shows "V" plus the new version, for example "V2.3.1".
            if (updateDialogBuilder != null) {
                if (updateDialogBuilder.pb_day != null) {
                    updateDialogBuilder.pb_day.setVisibility(View.GONE);
                }

                if (updateDialogBuilder.tv_filetip != null) {
                    updateDialogBuilder.tv_filetip.setVisibility(View.GONE);
                }

                if (updateDialogBuilder.tv_netspeed != null) {
                    updateDialogBuilder.tv_netspeed.setVisibility(View.GONE);
                }

                if (updateDialogBuilder.tv_wifi != null) {
                    updateDialogBuilder.tv_wifi.setVisibility(View.GONE);
                }

                if (updateDialogBuilder.tv_version != null) {
                    updateDialogBuilder.tv_version.setText("V" + newVersion);
                }
            }

        }
    }

    /**
     * Shared click handler for the views injected with click = true. Ids with no case here, such
     * as the FAQ button and the float-window checkbox, do nothing in this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clearcache_btn:
                clearCache();
                break;
            case R.id.setting_clear_template_btn:
                clearTemplateCache();
                break;
            // Opens the instructions page with its title passed as the "title" extra; SINGLE_TOP
            // avoids a second copy when it is already on top.
            case R.id.btn_opexplain: {
                Intent intent = new Intent(this, TestSpecificationActivity.class);
                intent.putExtra("title", "使用说明");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
                break;
            case R.id.setting_update_btn:
                checkForNewestVersion();
                break;
            // Feedback, about and customer service all open with the same push-left animation
            // pair.
            case R.id.setting_feedback_btn:
                startActivity(new Intent(this, SettingFeedbackActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.setting_about_btn:
                startActivity(new Intent(this, SettingAboutActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_customservice:
                startActivity(new Intent(this, SettingCustomServiceActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

        }
    }

    /**
     * Loads the layout and registers the speed receiver, which must be unregistered in onDestroy.
     * It fills in the version and cache-size labels and attaches the logout confirmation and the
     * inner-IP toggle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setTitle("设置");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.letv.xiaoxiaoban.speed");

        // Only stores the speed; the label changes on the next progress update, not when a
        // broadcast arrives.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                netSpeed = intent.getStringExtra("speed");
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);


        // A missing package entry leaves the version label with its layout text.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentSoftVersionTextView.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String cacheSize = CacheManager.getCacheSize(SettingActivity.this);
            tv_cachesize.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The exit row asks for confirmation; on confirm it clears the application's hasShow flag
        // and runs doExitApp.
        exitRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(SettingActivity.this).setMessage("确定要退出当前账号？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LeXiaoXiaoBanApp.getInstance().hasShow = false;
                            doExitApp();
                        }
                    });
                if (!isFinishing()) {
                    builder.create().show();
                }

            }
        });

        // Default false: the toggle starts off until the preference has been saved once.
        boolean isChecked = LePreference.getInstance().getBoolean("connectinnerip", false);
        connectinnerip_onoff.setChecked(isChecked);
        // Every change is saved right away, so the stored value follows the box without waiting
        // for onPause.
        connectinnerip_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                connectinnerip_onoff.setChecked(isChecked);
                LePreference.getInstance().save("connectinnerip", isChecked);
            }
        });

    }

    /**
     * Unregisters before super.onDestroy; the null check keeps a second destroy call from
     * unregistering twice.
     */
    @Override
    protected void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Saves the in-memory float-window flag on every pause, so the value the listener set survives
     * the activity being recreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        LePreference.getInstance().save("floatWindowVisibility", mFloatWindowVisible);
    }

    /**
     * Reads the flag again on every resume, sets the box from it, and only then attaches a
     * listener. That listener flips the field on each checked change instead of copying isChecked.
     */
    @Override
    public void onResume() {
        super.onResume();
        mFloatWindowVisible = LePreference.getInstance().getBoolean("floatWindowVisibility", true);
        mFloatWindowCheckBox.setChecked(mFloatWindowVisible);
        mFloatWindowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFloatWindowVisible = !mFloatWindowVisible;
            }
        });
    }
}
