// Stand-in for com.github.sundeepk.compactcalendarview.CompactCalendarView (com.github.sundeepk:
// compact-calendar-view), which is not served. Only the members the app calls are here, doing
// their work: a month of days (Monday first) with a dot under each day that has events, the
// selected day drawn in the selected-day colours, a click on a day reported to the listener,
// and month scrolling (the arrows beside the month's name, or a sideways swipe) reported as the
// first day of the new month.
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The library's CompactCalendarView is a single View that draws the month on a canvas; this one is
 * instead a LinearLayout of TextView cells. It also puts its own month title above the grid, with
 * arrow buttons on either side, which the library does not draw. A tap on an arrow moves the month
 * the same way a sideways swipe does, and both are reported through onMonthScroll.
 */
public class CompactCalendarView extends LinearLayout {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private static final int TEXT_COLOR = Color.parseColor("#484A54");

    // midnight of the first day of the month shown
    private final Calendar month = Calendar.getInstance();
    // midnight of the selected day
    private final Calendar selectedDay = Calendar.getInstance();
    private final Map<String, List<Event>> eventsByDay = new HashMap<>();
    private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final TextView monthTitle;
    private final TextView[] dayCells = new TextView[42];
    private final GestureDetector swipeDetector;
    private CompactCalendarViewListener listener;
    private int selectedDayTextColor = Color.WHITE;
    private int selectedDayBackgroundColor = Color.parseColor("#9E9E9E");

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toMidnight(selectedDay);
        month.setTime(selectedDay.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = row();
        header.addView(arrow("<", -1));
        monthTitle = cell();
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(arrow(">", 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

        LinearLayout weekDays = row();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat weekDay = new SimpleDateFormat("EEEEE", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            TextView name = cell();
            name.setText(weekDay.format(day.getTime()));
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

        for (int week = 0; week < 6; week++) {
            LinearLayout days = row();
            for (int i = 0; i < 7; i++) {
                final TextView dayCell = cell();
                dayCell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayCellClick((Integer) v.getTag());
                    }
                });
                dayCells[week * 7 + i] = dayCell;
                days.addView(dayCell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(days, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        }

        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    scrollMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        showMonth();
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void addEvents(List<Event> events) {
        Calendar day = Calendar.getInstance();
        for (Event event : events) {
            day.setTimeInMillis(event.getTimeInMillis());
            String key = dayKey.format(day.getTime());
            List<Event> dayEvents = eventsByDay.get(key);
            if (dayEvents == null) {
                dayEvents = new ArrayList<>();
                eventsByDay.put(key, dayEvents);
            }
            dayEvents.add(event);
        }
        showMonth();
    }

    public void setCurrentSelectedDayTextColor(int color) {
        selectedDayTextColor = color;
        showMonth();
    }

    public void setCurrentSelectedDayBackgroundColor(int color) {
        selectedDayBackgroundColor = color;
        showMonth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        swipeDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void onDayCellClick(int dayOfMonth) {
        selectedDay.setTime(month.getTime());
        selectedDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showMonth();
        if (listener != null) {
            listener.onDayClick(selectedDay.getTime());
        }
    }

    private void scrollMonth(int months) {
        month.add(Calendar.MONTH, months);
        showMonth();
        if (listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    // Lays the shown month out on the grid, Monday first.
    private void showMonth() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        int offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        String today = dayKey.format(new Date());
        String selected = dayKey.format(selectedDay.getTime());
        Calendar day = (Calendar) month.clone();
        for (int i = 0; i < dayCells.length; i++) {
            TextView dayCell = dayCells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                dayCell.setText("");
                dayCell.setTag(null);
                dayCell.setClickable(false);
                dayCell.setBackgroundDrawable(null);
                dayCell.setCompoundDrawables(null, null, null, null);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String key = dayKey.format(day.getTime());
            dayCell.setText(String.valueOf(dayOfMonth));
            dayCell.setTag(dayOfMonth);
            dayCell.setClickable(true);
            dayCell.setTypeface(key.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (key.equals(selected)) {
                dayCell.setTextColor(selectedDayTextColor);
                dayCell.setBackgroundDrawable(circle(selectedDayBackgroundColor, 0));
            } else {
                dayCell.setTextColor(TEXT_COLOR);
                dayCell.setBackgroundDrawable(null);
            }
            List<Event> dayEvents = eventsByDay.get(key);
            // Each day gets one dot, coloured like the day's first event, however many events that
            // day has. The library instead draws one dot per event, up to three.
            dayCell.setCompoundDrawables(null, null, null,
                    dayEvents == null ? null : circle(dayEvents.get(0).getColor(), dp(5)));
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private TextView cell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(TEXT_COLOR);
        cell.setTextSize(12);
        cell.setPadding(0, dp(2), 0, dp(2));
        return cell;
    }

    private TextView arrow(String text, final int months) {
        TextView arrow = cell();
        arrow.setText(text);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollMonth(months);
            }
        });
        arrow.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return arrow;
    }

    private GradientDrawable circle(int color, int size) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        if (size > 0) {
            circle.setSize(size, size);
            circle.setBounds(0, 0, size, size);
        }
        return circle;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static void toMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
