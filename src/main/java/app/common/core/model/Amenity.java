/*
 * Holds the text values of one amenity or one booking of it as plain strings, with a getter and
 * setter pair per exposed value and no logic between them. Code that reads the server's elements
 * fills an instance through the setters, and screens read the values back through the getters, so
 * the instance's own fields are the only state involved. Each field starts as "", so a getter
 * returns "" rather than null unless a setter was given null.
 */
package app.common.core.model;

import java.io.Serializable;

/**
 * One amenity of a building (from an AMENITY element: code, name, durations, fees, slots, image)
 * or one booking of it (from a booked-amenity element: date and time range, contact, status,
 * message). Serializable because it travels as the "amenityOBJ" extra and in "ameniteisList".
 * A tag that was not filled reads as "".
 */
public class Amenity implements Serializable {

    /**
     * Pinned so adding or removing a field keeps the class's stream identity, but deserialization
     * skips the field initializers, so a field missing from the stream comes back null rather than
     * "".
     */
    private static final long serialVersionUID = 1L;

    /**
     * amenityCode through imageUrl describe the amenity itself and fromDate onward describe one
     * booking, so an instance filled for one side leaves the other side at "" unless it is set.
     */
    private String bukrs = "";
    private String sgenr = "";
    private String amenityCode = "";
    private String name = "";
    private String description = "";
    /**
     * Durations, deposit, fees and the gap between bookings are kept as the server's text, and
     * nothing here parses or checks them. A caller doing arithmetic must handle the "" default,
     * which Integer.parseInt and Double.parseDouble reject with NumberFormatException.
     */
    private String minDuration = "";
    private String maxDuration = "";
    private String securityDeposit = "";
    private String feesPerHour = "";
    private String timeBwBooking = "";
    private String amenityNote = "";
    /**
     * Three from/to pairs, one per slot, and each end is set on its own, so one end can be filled
     * while the other stays "".
     */
    private String s1From = "";
    private String s1To = "";
    private String s2From = "";
    private String s2To = "";
    private String s3From = "";
    private String s3To = "";
    private String maxPerMonth = "";
    private String imageUrl = "";
    /**
     * The booking range is held as separate date and time texts, and no order between from and to
     * is enforced here.
     */
    private String fromDate = "";
    private String fromTime = "";
    private String unit = "";
    private String toDate = "";
    private String toTime = "";
    private String contactNo = "";
    private String contactEmail = "";
    private String bookedBy = "";
    private String status = "";
    private String bookedOn = "";
    private String bookedAt = "";
    private String message = "";

    public String getBukrs() {
        return bukrs;
    }

    /**
     * Setters store the argument as given, so passing null replaces the "" default and the getter
     * then returns null.
     */
    public void setBukrs(String bukrs) {
        this.bukrs = bukrs;
    }

    public String getSgenr() {
        return sgenr;
    }

    public void setSgenr(String sgenr) {
        this.sgenr = sgenr;
    }

    public String getAmenityCode() {
        return amenityCode;
    }

    public void setAmenityCode(String amenityCode) {
        this.amenityCode = amenityCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMinDuration(String minDuration) {
        this.minDuration = minDuration;
    }

    public void setMaxDuration(String maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setSecurityDeposit(String securityDeposit) {
        this.securityDeposit = securityDeposit;
    }

    public void setFeesPerHour(String feesPerHour) {
        this.feesPerHour = feesPerHour;
    }

    public void setTimeBwBooking(String timeBwBooking) {
        this.timeBwBooking = timeBwBooking;
    }

    public String getAmenityNote() {
        return amenityNote;
    }

    public void setAmenityNote(String amenityNote) {
        this.amenityNote = amenityNote;
    }

    public void setS1From(String s1From) {
        this.s1From = s1From;
    }

    public void setS1To(String s1To) {
        this.s1To = s1To;
    }

    public void setS2From(String s2From) {
        this.s2From = s2From;
    }

    public void setS2To(String s2To) {
        this.s2To = s2To;
    }

    public void setS3From(String s3From) {
        this.s3From = s3From;
    }

    public void setS3To(String s3To) {
        this.s3To = s3To;
    }

    public void setMaxPerMonth(String maxPerMonth) {
        this.maxPerMonth = maxPerMonth;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getBookedBy() {
        return bookedBy;
    }

    public void setBookedBy(String bookedBy) {
        this.bookedBy = bookedBy;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBookedOn(String bookedOn) {
        this.bookedOn = bookedOn;
    }

    public void setBookedAt(String bookedAt) {
        this.bookedAt = bookedAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
