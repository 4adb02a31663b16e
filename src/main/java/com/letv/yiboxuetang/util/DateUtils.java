package com.letv.yiboxuetang.util;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Play times, chat time stamps and a short toast.
 */
public class DateUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final long CLOSE_ENOUGH_MILLIS = 60 * 1000;

    /**
     * Seconds as mm:ss.
     */
    public static String getTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether two "yyyy-MM-dd HH:mm:ss" times lie within a minute of each other.
     */
    public static boolean isCloseEnough(String time, String other) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(FULL, Locale.US);
            return Math.abs(format.parse(time).getTime() - format.parse(other).getTime()) < CLOSE_ENOUGH_MILLIS;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as HH:mm for today, else as MM-dd HH:mm.
     */
    public static String convert2ShortFormat(String time) {
        try {
            Date date = new SimpleDateFormat(FULL, Locale.US).parse(time);
            boolean today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date)
                    .equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
