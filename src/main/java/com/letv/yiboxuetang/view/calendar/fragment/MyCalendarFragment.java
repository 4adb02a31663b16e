/*
 * Builds a Sunday-first calendar page in code and fills the grid from mPage, which holds the first
 * day of the page shown: the 1st of the month or a week's Sunday. Paging moves mPage by a month or
 * by seven days, redraws, then calls changeDate. A tapped day becomes mSelectTime, which is kept
 * across pages. showPage does nothing until onCreateView has made the grid.
 */
package com.letv.yiboxuetang.view.calendar.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.view.NoScrollGridView;
import com.letv.yiboxuetang.view.calendar.adpter.WeekCalendarAdpter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A week or month calendar page starting on Sunday, paged by its arrows or by pagerLast/pagerNext.
 * A tapped day is reported by onDateSelected, a new page by changeDate(its first day, "week" |
 * "month"). While not scrollable the month page does not page back (the baby's birth month).
 */
@SuppressLint("SimpleDateFormat")
public class MyCalendarFragment extends Fragment {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private boolean mMonthView;
    private boolean mScrollable = true;
    private final Calendar mPage = Calendar.getInstance();
    /**
     * Field initializers run before the constructor moves mPage, so today is the first selection.
     */
    private String mSelectTime = FORMAT.format(mPage.getTime());
    private WeekCalendarAdpter.OnDateSelectListener mListener;
    private NoScrollGridView mGrid;

    /**
     * @param handler   the host's handler (kept for the host; the page reports through the listener)
     * @param monthView true to open on the month page, else on the week page
     */
    public MyCalendarFragment(Handler handler, boolean monthView) {
        // toPageStart reads mMonthView, so the flag must be set first; the handler is not stored.
        mMonthView = monthView;
        toPageStart();
    }

    public void setOnDateSelectListener(WeekCalendarAdpter.OnDateSelectListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        bar.addView(arrow("<", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerLast();
            }
        }));
        bar.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(arrow(">", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerNext();
            }
        }));
        root.addView(bar);
        NoScrollGridView names = new NoScrollGridView(getActivity());
        names.setNumColumns(7);
        names.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{"日", "一", "二", "三", "四", "五", "六"}));
        names.setEnabled(false);
        root.addView(names);
        mGrid = new NoScrollGridView(getActivity());
        mGrid.setNumColumns(7);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's items are the day strings; setSelected redraws the highlight before
                // the listener is told.
                mSelectTime = (String) parent.getItemAtPosition(position);
                ((WeekCalendarAdpter) parent.getAdapter()).setSelected(mSelectTime);
                if (mListener != null) {
                    mListener.onDateSelected(mSelectTime);
                }
            }
        });
        root.addView(mGrid);
        showPage();
        return root;
    }

    private TextView arrow(String text, View.OnClickListener listener) {
        TextView arrow = new TextView(getActivity());
        arrow.setText(text);
        arrow.setTextSize(20);
        arrow.setGravity(Gravity.CENTER);
        arrow.setPadding(32, 8, 32, 8);
        arrow.setOnClickListener(listener);
        return arrow;
    }

    private void toPageStart() {
        if (mMonthView) {
            mPage.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            // Steps back to the week's Sunday: on a Wednesday (DAY_OF_WEEK 4) it adds SUNDAY (1) -
            // 4 = -3 days.
            mPage.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - mPage.get(Calendar.DAY_OF_WEEK));
        }
    }

    private void showPage() {
        if (mGrid == null) {
            return;
        }
        Calendar c = (Calendar) mPage.clone();
        // Backs up to the Sunday on or before the page start, so a month beginning on a Wednesday
        // first shows three days of the month before.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        int cells = 7;
        if (mMonthView) {
            // to the Saturday on or after the month's last day
            Calendar end = (Calendar) mPage.clone();
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            end.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - end.get(Calendar.DAY_OF_WEEK));
            // Both ends share mPage's time of day, and rounding absorbs a 23- or 25-hour day. E.g.
            // a 30-day month starting on a Wednesday runs from the Sunday before to the Saturday
            // after day 30, which gives 35 cells.
            cells = (int) Math.round((end.getTimeInMillis() - c.getTimeInMillis()) / 86400000.0) + 1;
        }
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < cells; i++) {
            days.add(FORMAT.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The "yyyy-MM" prefix lets the adapter grey days of other months; it is null on the week
        // page, where no day is greyed.
        String month = mMonthView ? getMonthViewDateStr().substring(0, 7) : null;
        mGrid.setAdapter(new WeekCalendarAdpter(getActivity(), days, month,
                FORMAT.format(Calendar.getInstance().getTime()), mSelectTime));
    }

    private void page(int step) {
        if (mMonthView) {
            mPage.add(Calendar.MONTH, step);
        } else {
            mPage.add(Calendar.DAY_OF_MONTH, 7 * step);
        }
        showPage();
        if (mListener != null) {
            // Reports the new page's first day.
            mListener.changeDate(getMonthViewDateStr(), mMonthView ? "month" : "week");
        }
    }

    public void pagerLast() {
        // Paging back is blocked only on the month page with scrolling off.
        if (mScrollable || !mMonthView) {
            page(-1);
        }
    }

    public void pagerNext() {
        page(1);
    }

    public void switch2MonthView() {
        // No method switches back to the week page. mPage snaps to the 1st of the month holding
        // the current page start, and the page is redrawn without a changeDate call.
        mMonthView = true;
        toPageStart();
        showPage();
    }

    /** The first day ("yyyy-MM-dd") of the page shown. */
    public String getMonthViewDateStr() {
        return FORMAT.format(mPage.getTime());
    }

    public String getSelectTime() {
        return mSelectTime;
    }

    public void setMonthViewScrollble(boolean scrollable) {
        // Read on each pagerLast call; forward paging ignores it.
        mScrollable = scrollable;
    }
}
