/*
 * Builds a year, month and day picker from three NumberPicker wheels of equal weight in a
 * horizontal row. The constructor starts with a one-year range at the current year and turns the
 * wheels to today. Whenever the year or month wheel changes, or the range or date is set,
 * updateDays recomputes the day wheel's maximum from the chosen month's real length. formatDate
 * reads the three wheel values back into a Calendar and formats them.
 */
package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Three wheels side by side: year, month and day. The day wheel follows the length of the chosen
 * month.
 */
public class WheelDatePicker extends LinearLayout {
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheel = wheel(context);
        monthWheel = wheel(context);
        dayWheel = wheel(context);
        // Months use the 1-based values of setDate and formatDate; each Calendar call subtracts
        // one.
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        // The day wheel's maximum is set only by updateDays, which needs the year and month wheels
        // to hold values first.
        dayWheel.setMinValue(1);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // A one-year range runs updateDays before any listener exists, so the day wheel has a
        // maximum before setDate runs.
        setYearRange(year, year);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(listener);
        monthWheel.setOnValueChangedListener(listener);
        // Calendar.MONTH counts from 0, hence the plus one.
        setDate(year, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The years offered, from and to included.
     */
    public void setYearRange(int from, int to) {
        yearWheel.setMinValue(from);
        yearWheel.setMaxValue(to);
        updateDays();
    }

    /**
     * Turns the wheels to the date; month runs 1 to 12.
     */
    public void setDate(int year, int month, int day) {
        yearWheel.setValue(year);
        monthWheel.setValue(month);
        // The maximum is updated before the day is set, so the day is checked against the new
        // month's length and not the previous one's.
        updateDays();
        dayWheel.setValue(day);
    }

    /**
     * The chosen date in the SimpleDateFormat pattern, such as yyyy年MM月dd日.
     */
    public String formatDate(String pattern) {
        Calendar date = Calendar.getInstance();
        // clear drops the current time fields, so only the chosen year, month and day remain.
        date.clear();
        date.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date.getTime());
    }

    private NumberPicker wheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        // Day 1 exists in every month, so setting it cannot roll over; getActualMaximum then gives
        // the month's length, 29 for a leap-year February and 28 otherwise.
        month.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
