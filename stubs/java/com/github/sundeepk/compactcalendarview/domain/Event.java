// Stand-in for com.github.sundeepk.compactcalendarview.domain.Event (com.github.sundeepk:
// compact-calendar-view), which is not served: a calendar event, shown as a dot of its colour
// under its day in the stand-in CompactCalendarView.
package com.github.sundeepk.compactcalendarview.domain;

public class Event {

    private final int color;
    private final long timeInMillis;
    private final Object data;

    public Event(int color, long timeInMillis, Object data) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
