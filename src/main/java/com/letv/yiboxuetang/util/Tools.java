/*
 * Static helpers shared by the screens: emptiness checks over strings, collections, maps and
 * arrays; the signed-in user and the baby (a LeMachine); pixel and screen metrics; text
 * formatting; and network, wake-lock and device-id lookups. The user and the baby are kept both on
 * the application object and in LePreference. The restore methods read the in-memory copy first,
 * fall back to preferences and cache what they load, so saving through saveLeUser or saveLeBaby
 * keeps both stores in step.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Small helpers shared by the screens: emptiness checks, the stored user and baby, sizes and
 * network state.
 */
public class Tools {

    /** Closes a stream, ignoring a null one and any error while closing. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Null is empty. Strings, collections, maps and arrays are empty at length or size 0, and any
     * other object counts as non-empty. A string of spaces is not empty here, unlike with
     * isNotNullStr.
     */
    public static boolean isNotEmpty(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() > 0;
        }
        if (o instanceof Collection) {
            return !((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return !((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) > 0;
        }
        return true;
    }

    public static boolean isEmpty(Object o) {
        return !isNotEmpty(o);
    }

    /**
     * A value that is null, blank or the text "null" counts as empty.
     */
    public static boolean isNotNullStr(Object o) {
        // Trims first, so "  " and " NULL " both count as empty; any object is judged by its
        // toString.
        String s = o == null ? "" : o.toString().trim();
        return s.length() > 0 && !"null".equalsIgnoreCase(s);
    }

    public static boolean isNullStr(Object o) {
        return !isNotNullStr(o);
    }

    public static void saveLeUser(LeUser user) {
        LeXiaoXiaoBanApp.getInstance().setUser(user);
        // Memory and preferences are updated together, so restoreLeUser finds the same user after
        // a restart.
        LePreference.getInstance().saveLeUserInfo(user);
    }

    /**
     * The signed-in user of this run, else the one stored at the last sign-in.
     */
    public static LeUser restoreLeUser() {
        // The cached user wins; preferences are read only when none is cached, and what they
        // return is cached for later calls.
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (user == null) {
            user = LePreference.getInstance().getLeUser();
            LeXiaoXiaoBanApp.getInstance().setUser(user);
        }
        return user;
    }

    public static void saveLeBaby(LeMachine baby) {
        LeXiaoXiaoBanApp.getInstance().setBaby(baby);
        LePreference.getInstance().saveLeBabyInfo(baby);
    }

    public static LeMachine restoreLeBaby() {
        LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
        if (baby == null) {
            baby = LePreference.getInstance().getLeBaby();
            LeXiaoXiaoBanApp.getInstance().setBaby(baby);
        }
        return baby;
    }

    /** The screen's width against the 1080-pixel-wide screen that the custom views are sized for. */
    public static float getPixelRatio(Context context) {
        // E.g. a 720-pixel-wide screen gives about 0.667 and a 1440-pixel one about 1.333.
        return getScreenWidth(context) / 1080f;
    }

    public static int getPixelByDip(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 10 dip at density 1.5 gives 15, and 3 dip
        // gives (int) 5.0 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the system status-bar dimension up by name; returns 0 when the platform has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * "1.5 MB" as "1.5MB".
     */
    public static String FormatFileSize(String size) {
        return size == null ? "" : size.replace(" ", "");
    }

    /**
     * The digits of a version such as "1.1.2" as one number (112); 0 when there are none.
     */
    public static int strToInt(String str) {
        String digits = str == null ? "" : str.replaceAll("\\D", "");
        // Every non-digit is dropped, so "1.10.2" gives 1102 and "v2" gives 2; a digit run beyond
        // int range makes parseInt throw NumberFormatException.
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    /**
     * Seconds as mm:ss.
     */
    public static String secToTime(int seconds) {
        // Minutes are not capped at an hour: 125 gives "02:05" and 3725 gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Keeps letters, digits, spaces and CJK characters.
     */
    public static String StringFilter(String str) {
        // Punctuation and symbols are removed, then the ends are trimmed: "你好, world!" becomes "你好
        // world".
        return str == null ? "" : str.replaceAll("[^\\p{L}\\p{N}\\s]", "").trim();
    }

    public static String getDate(String millis, SimpleDateFormat format) {
        // millis must be epoch milliseconds as decimal text; anything else throws
        // NumberFormatException.
        return format.format(new Date(Long.parseLong(millis)));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static PowerManager.WakeLock getWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may turn off; the caller acquires
        // and releases it.
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable2(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Makes the same check as isNetworkAvailable plus a Wi-Fi type test, so a connection over
        // mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Makes a list inside a scroll view tall enough for all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each freshly made row reports its natural
            // height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 150 + 2*2 = 154.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** A turn about the vertical axis through a view's centre (w x h), from one angle to another. */
    public static com.letv.yiboxuetang.util.animation.Rotate3dAnimation get3DRotationAnim(int w, int h, int from, int to,
                                                                                          boolean reverse) {
        com.letv.yiboxuetang.util.animation.Rotate3dAnimation a =
                new com.letv.yiboxuetang.util.animation.Rotate3dAnimation(from, to, w / 2f, h / 2f, 0, reverse);
        a.setDuration(300);
        return a;
    }
}
