/*
 * Builds and shows a dialog for choosing a date no later than today, using three number wheels for
 * year, month and day inside a layout inflated once in the constructor. build() resolves the
 * starting date, sets the wheel ranges, wires the listeners and creates the dialog; show() and the
 * wheel accessors need it to have run first. The shared state is a Calendar holding the chosen
 * date. Each wheel listener shifts it by that wheel's delta, snaps it back to today if it passes
 * today, resizes the day wheel where needed and writes the date into the dialog title.
 */
package com.letv.yiboxuetang.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.letv.yiboxuetang.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class YearMonthDayPicker {

    /**
     * These bound the year wheel and the check on the passed year; a year outside this range,
     * including -1, becomes the current year.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2099;
    /**
     * English month names indexed by the 0-based month wheel value; only getSelectedMonthName
     * reads them.
     */
    private static final String[] MONTHS = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September",
            "October", "November", "December" };
    /**
     * Labels shown on the month wheel; index 0 shows "1", so the wheel's value stays the 0-based
     * Calendar month.
     */
    private static final String[] PICKER_DISPLAY_MONTHS_NAMES = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

    /**
     * Set at the end of build; show refuses to run until it is true.
     */
    private boolean build = false;
    private AlertDialog pickerDialog;
    private AlertDialog.Builder builder;
    private final Activity activity;
    private NumberPicker yearNumberPicker;
    private NumberPicker monthNumberPicker;
    private NumberPicker dayNumberPicker;
    private final View view;
    /**
     * Snapshot of the moment build ran; the listeners compare the selection against it so that no
     * later date stays selected.
     */
    private Calendar todayCalendarInstance;
    /**
     * The working date shared by all three listeners and formatted by getSelectedDate.
     */
    private Calendar selectedCalendarInstance;
    /**
     * Today's year, 0-based month and day of month as of the last build, used as defaults and as
     * the rollback target.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Inflates the picker layout once through a themed inflater; every build reuses this same
     * view.
     */
    public YearMonthDayPicker(Activity activity) {
        this.activity = activity;

        ContextThemeWrapper newConstWrapper = new ContextThemeWrapper(this.activity, R.style.cust_dialog);
        view = activity.getLayoutInflater().cloneInContext(newConstWrapper).inflate(R.layout.year_month_day_picker_view, null);
    }

    /**
     * Uses reflection to replace NumberPicker's private mSelectionDivider drawable with a solid
     * color drawable. If no field of that name is declared, the loop ends with nothing changed;
     * reflection or resource failures are printed and ignored.
     */
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(activity.getResources().getColor(R.color.setting_top_background)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * The day is 1-based, the month is 0-based like Calendar.MONTH and the year is a full year; -1
     * for any of them means today's value.
     */
    public void build(int day, int month, int year, DialogInterface.OnClickListener yesOption, DialogInterface.OnClickListener noOption) {
        todayCalendarInstance = Calendar.getInstance();
        // The selected date starts as a copy of now and is then set to the passed day, month and
        // year below. The listeners move it by deltas from there.
        selectedCalendarInstance = (Calendar) todayCalendarInstance.clone();
        int daysOfTheMonth = todayCalendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
        currentMonth = todayCalendarInstance.get(Calendar.MONTH);
        currentYear = todayCalendarInstance.get(Calendar.YEAR);
        currentDay = todayCalendarInstance.get(Calendar.DAY_OF_MONTH);

        // Month -1 passes this check so that the next step can map it to the current month; any
        // other out-of-range month is replaced here.
        if (month > 11 || month < -1) {
            month = currentMonth;
        }

        if (year < MIN_YEAR || year > MAX_YEAR) {
            year = currentYear;
        }

        /** * NumberPicker Default Values ** */
        int initMonthValueIfIsNotSet = month == -1 ? currentMonth : month;
        int initYearValueIfIsNotSet = year == -1 ? currentYear : year;
        // The day is set to 1 before the year and month so the lenient Calendar does not roll
        // over. With today the 31st, setting February would otherwise normalize into March and
        // report March's length.
        selectedCalendarInstance.set(Calendar.DAY_OF_MONTH, 1);
        selectedCalendarInstance.set(Calendar.YEAR, initYearValueIfIsNotSet);
        selectedCalendarInstance.set(Calendar.MONTH, initMonthValueIfIsNotSet);
        daysOfTheMonth = selectedCalendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The day is checked against the selected month's length. A -1 day or year also fails
        // these checks and becomes today's value.
        if (day > daysOfTheMonth || day < 1) {
            // For example, day 31 for February 2023 is past the month's 28 days, so the day
            // becomes today's day of month capped at 28.
            day = Math.min(currentDay, daysOfTheMonth);
        }
        int initDayValueIfIsNotSet = day == -1 ? currentDay : day;
        selectedCalendarInstance.set(Calendar.DAY_OF_MONTH, initDayValueIfIsNotSet);

        builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.cust_dialog));
        // A View can have only one parent, so a repeated build detaches the view from the previous
        // dialog before attaching it again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        builder.setView(view);
        // The month wheel runs 0 to 11, matching Calendar months.
        monthNumberPicker = (NumberPicker) view.findViewById(R.id.monthNumberPicker);
        monthNumberPicker.setDisplayedValues(PICKER_DISPLAY_MONTHS_NAMES);
        monthNumberPicker.setMinValue(0);
        monthNumberPicker.setMaxValue(MONTHS.length - 1);

        yearNumberPicker = (NumberPicker) view.findViewById(R.id.yearNumberPicker);
        yearNumberPicker.setMinValue(MIN_YEAR);
        yearNumberPicker.setMaxValue(MAX_YEAR);

        dayNumberPicker = (NumberPicker) view.findViewById(R.id.dayNumberPicker);
        dayNumberPicker.setMinValue(1);
        // The day range is sized to the selected month at build time. The listeners resize it as
        // the selection moves.
        dayNumberPicker.setMaxValue(daysOfTheMonth);

        // Values are set only after the ranges, because NumberPicker limits a value to its current
        // min and max.
        monthNumberPicker.setValue(initMonthValueIfIsNotSet);
        yearNumberPicker.setValue(initYearValueIfIsNotSet);
        dayNumberPicker.setValue(initDayValueIfIsNotSet);
        // Keeps each wheel's inner input field from taking focus.
        monthNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
        yearNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // The year change is applied as a delta, so the month and day are kept;
                // Calendar.add clamps the day when needed, so Feb 29 2024 plus one year gives Feb
                // 28 2025.
                selectedCalendarInstance.add(Calendar.YEAR, (newValue - oldValue));
                boolean dateRollback = false;
                // A future date is not kept: the selection snaps back to today, and the wheels are
                // reset after the title is updated.
                if (selectedCalendarInstance.after(todayCalendarInstance)) {
                    selectedCalendarInstance.set(Calendar.YEAR, currentYear);
                    selectedCalendarInstance.set(Calendar.MONTH, currentMonth);
                    selectedCalendarInstance.set(Calendar.DAY_OF_MONTH, currentDay);
                    dateRollback = true;
                }

                // The day wheel is resized because a year change can change February's length.
                int maxDaysGivenMonth = selectedCalendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
                dayNumberPicker.setMaxValue(maxDaysGivenMonth);
                // pickerDialog is assigned at the end of build, before the dialog can be shown, so
                // it is set by the time a wheel fires.
                pickerDialog.setTitle(getSelectedDate());
                view.invalidate();

                if (dateRollback) {
                    yearNumberPicker.setValue(currentYear);
                    monthNumberPicker.setValue(currentMonth);
                    dayNumberPicker.setValue(currentDay);
                }
            }
        });

        monthNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // Moving the month wheel from 2 to 4 adds two months; the year is kept and the day
                // is clamped to the new month's length.
                selectedCalendarInstance.add(Calendar.MONTH, (newValue - oldValue));
                boolean dateRollback = false;
                if (selectedCalendarInstance.after(todayCalendarInstance)) {
                    selectedCalendarInstance.set(Calendar.YEAR, currentYear);
                    selectedCalendarInstance.set(Calendar.MONTH, currentMonth);
                    selectedCalendarInstance.set(Calendar.DAY_OF_MONTH, currentDay);
                    dateRollback = true;
                }

                int maxDaysGivenMonth = selectedCalendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
                dayNumberPicker.setMaxValue(maxDaysGivenMonth);

                // A day beyond the new maximum is lowered to it, so 31 becomes 30 when switching
                // to April.
                int currentDaySelected = dayNumberPicker.getValue();
                if (currentDaySelected > maxDaysGivenMonth) {
                    dayNumberPicker.setValue(maxDaysGivenMonth);
                }

                pickerDialog.setTitle(getSelectedDate());
                view.invalidate();

                if (dateRollback) {
                    yearNumberPicker.setValue(currentYear);
                    monthNumberPicker.setValue(currentMonth);
                    dayNumberPicker.setValue(currentDay);
                }
            }
        });

        dayNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // The change is added to the day of the year, so moving the wheel from 10 to 12
                // adds two days.
                selectedCalendarInstance.add(Calendar.DAY_OF_YEAR, (newValue - oldValue));
                boolean dateRollback = false;
                if (selectedCalendarInstance.after(todayCalendarInstance)) {
                    selectedCalendarInstance.set(Calendar.YEAR, currentYear);
                    selectedCalendarInstance.set(Calendar.MONTH, currentMonth);
                    selectedCalendarInstance.set(Calendar.DAY_OF_MONTH, currentDay);
                    dateRollback = true;
                }

                pickerDialog.setTitle(getSelectedDate());
                view.invalidate();

                if (dateRollback) {
                    yearNumberPicker.setValue(currentYear);
                    monthNumberPicker.setValue(currentMonth);
                    dayNumberPicker.setValue(currentDay);
                }
            }
        });

        // The initial title is the selected date.
        builder.setTitle(getSelectedDate());
        // The positive button carries the cancel label and calls noOption; the negative button
        // carries the submit label and calls yesOption.
        builder.setPositiveButton(activity.getString(R.string.control_button_cancel), noOption);
        builder.setNegativeButton(activity.getString(R.string.control_button_submit), yesOption);
        // Runs after the three wheels are found above, since it reads each of them.
        setDividerColor();
        build = true;
        pickerDialog = builder.create();
    }

    /**
     * Builds with -1 for day, month and year, which the checks in the main build resolve to
     * today's date.
     */
    public void build(DialogInterface.OnClickListener yesOption, 
            DialogInterface.OnClickListener noOption) {
        build(-1, -1, -1, yesOption, noOption);
    }

    /**
     * Today's day of month as of the last build, not the selected day.
     */
    public int getCurrentDay() {
        return currentDay;
    }

    /**
     * This value is 0-based, as Calendar.MONTH returns it.
     */
    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public AlertDialog getDialog() {
        return pickerDialog;
    }

    /**
     * Formats the working calendar rather than the wheels, so the result reflects any clamping and
     * rollback done by the listeners.
     */
    public String getSelectedDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(selectedCalendarInstance.getTime());
    }

    /**
     * Reads the wheel directly; like the other wheel getters and setters, it needs build to have
     * run, since the wheels are found there.
     */
    public int getSelectedDay() {
        return dayNumberPicker.getValue();
    }

    /**
     * 0-based: January is 0.
     */
    public int getSelectedMonth() {
        return monthNumberPicker.getValue();
    }

    public String getSelectedMonthName() {
        return MONTHS[monthNumberPicker.getValue()];
    }

    public String getSelectedMonthShortName() {
        return PICKER_DISPLAY_MONTHS_NAMES[monthNumberPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearNumberPicker.getValue();
    }

    /**
     * Replaces the listener installed by build, which ends the delta tracking and future-date
     * rollback for this wheel.
     */
    public void setDayValueChangedListener(NumberPicker.OnValueChangeListener listener) {
        dayNumberPicker.setOnValueChangedListener(listener);
    }

    public void setDayWrapSelectorWheel(boolean enable) {
        dayNumberPicker.setWrapSelectorWheel(enable);
    }

    /**
     * Needs the wheels found by build.
     */
    public void setDividerColor() {
        setDividerColor(yearNumberPicker);
        setDividerColor(monthNumberPicker);
        setDividerColor(dayNumberPicker);
    }

    public void setMonthValueChangedListener(NumberPicker.OnValueChangeListener listener) {
        monthNumberPicker.setOnValueChangedListener(listener);
    }

    public void setMonthWrapSelectorWheel(boolean enable) {
        monthNumberPicker.setWrapSelectorWheel(enable);
    }

    public void setYearValueChangedListener(NumberPicker.OnValueChangeListener listener) {
        yearNumberPicker.setOnValueChangedListener(listener);
    }

    public void setYearWrapSelectorWheel(boolean enable) {
        yearNumberPicker.setWrapSelectorWheel(enable);
    }

    /**
     * Throws IllegalStateException if build has not run.
     */
    public void show() {
        if (!build) {
            throw new IllegalStateException("Build picker before use");
        }
        pickerDialog.show();
    }
}
