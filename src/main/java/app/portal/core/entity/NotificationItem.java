/*
 * A plain holder whose three fields start as "", so a tag the answer left out reads as an empty
 * string, not null.
 */
package app.portal.core.entity;

/**
 * One notification: NOTIF_DESCR, SCHEDULE_DATE and TITLE.
 */
public class NotificationItem {

    private String description = "";
    private String scheduleDate = "";
    private String title = "";

    public String getDescription() {
        return description;
    }

    /**
     * Stores the value as given, null included, which replaces the "" default.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
