package app.model;

import java.io.Serializable;

/**
 * One community event, notice or nearby facility, filled from START_DATE, START_TIME, END_DATE,
 * END_TIME, EVENT, DESCRIPTION_1, EVENT_IMAGE_URL and LOCATION. Serializable because the lists
 * travel as Intent extras. A tag that was not filled reads as "".
 */
public class EventItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate = "";
    private String startTime = "";
    private String endDate = "";
    private String endTime = "";
    private String event = "";
    private String description = "";
    private String imageUrl = "";
    private String location = "";

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /** START_TIME. */
    public String getTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** EVENT: the title of the event or notice. */
    public String getEventName() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
