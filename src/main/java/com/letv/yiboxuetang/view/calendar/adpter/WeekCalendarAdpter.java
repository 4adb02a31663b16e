package com.letv.yiboxuetang.view.calendar.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The day cells of one calendar page ("yyyy-MM-dd" each): the selected day on blue, today in
 * bold, days of another month in grey.
 */
public class WeekCalendarAdpter extends BaseAdapter {

    /** Told of a tapped day and of a paged calendar ("week" or "month" page). */
    public interface OnDateSelectListener {
        void onDateSelected(String selectdate);

        void changeDate(String date, String dateType);
    }

    private final Context mContext;
    private final List<String> mDays;
    private final String mMonth, mToday;
    private String mSelected;

    /**
     * @param month "yyyy-MM" of the page, or null when every day belongs to it
     */
    public WeekCalendarAdpter(Context context, List<String> days, String month, String today, String selected) {
        mContext = context;
        mDays = days;
        mMonth = month;
        mToday = today;
        mSelected = selected;
    }

    public void setSelected(String selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Object getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        String day = mDays.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setText(String.valueOf(Integer.parseInt(day.substring(8))));
        cell.setTypeface(null, day.equals(mToday) ? Typeface.BOLD : Typeface.NORMAL);
        boolean selected = day.equals(mSelected);
        cell.setBackgroundColor(selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
        cell.setTextColor(selected ? Color.WHITE
                : mMonth != null && !day.startsWith(mMonth) ? Color.rgb(0x9E, 0x9E, 0x9E) : Color.rgb(0x21, 0x21, 0x21));
        return cell;
    }
}
