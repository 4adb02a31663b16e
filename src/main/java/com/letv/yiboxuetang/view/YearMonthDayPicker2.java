package com.letv.yiboxuetang.view;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date picker of the photo publish screen: the chosen day as the shoot time the server takes
 * (the day with the time of choosing) and as the label the screen shows.
 */
public class YearMonthDayPicker2 extends YearMonthDayPicker {

    public YearMonthDayPicker2(Activity activity) {
        super(activity);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getSelectDateString() {
        return getSelectedDate() + new SimpleDateFormat(" HH:mm:ss").format(new Date());
    }

    /** "yyyy年M月d日". */
    public String getSelectedDate2() {
        String[] d = getSelectedDate().split("-");
        return d[0] + "年" + Integer.parseInt(d[1]) + "月" + Integer.parseInt(d[2]) + "日";
    }
}
