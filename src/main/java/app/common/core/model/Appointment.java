package app.common.core.model;

import java.io.Serializable;

/**
 * One snag-inspection appointment: a free slot (from a slot element) or a booked appointment
 * (from a BOOKED element). Both carry SGENR, ZZFL_UNIT_NO, APT_SLOT, APT_DATE, TIME_SLOT,
 * FROM_TIME and TO_TIME; a booking also carries APT_OWNER, the EX_* values, ZKEY, SNAG_STAT,
 * SNAG_DESC and STATUS. slotLabel is the "HH:mm - HH:mm" text the booking screen builds for a
 * slot. Serializable because the lists travel as Intent extras. A value not filled reads as "".
 */
public class Appointment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String aptOwner = "";
    private String sgenr = "";
    private String unitNo = "";
    private String aptSlot = "";
    private String aptDate = "";
    private String timeSlot = "";
    private String fromTime = "";
    private String toTime = "";
    private String exSgenr = "";
    private String exUnitNo = "";
    private String exPlanId = "";
    private String zkey = "";
    private String snagStat = "";
    private String snagDesc = "";
    private String status = "";
    private String slotLabel = "";

    public String getAptOwner() {
        return aptOwner;
    }

    public void setAptOwner(String aptOwner) {
        this.aptOwner = aptOwner;
    }

    /** SGENR, the building of the appointment. */
    public String getBuildingName1() {
        return sgenr;
    }

    public void setSlotSgenr(String sgenr) {
        this.sgenr = sgenr;
    }

    /** ZZFL_UNIT_NO, the unit of the appointment. */
    public String getBuildingName2() {
        return unitNo;
    }

    public void setSlotUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public void setAptSlot(String aptSlot) {
        this.aptSlot = aptSlot;
    }

    public String getAptDate() {
        return aptDate;
    }

    public void setAptDate(String aptDate) {
        this.aptDate = aptDate;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    /** FROM_TIME. */
    public String getAptStartTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    /** TO_TIME. */
    public String getAptEndTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setExSgenr(String exSgenr) {
        this.exSgenr = exSgenr;
    }

    public void setExUnitNo(String exUnitNo) {
        this.exUnitNo = exUnitNo;
    }

    /** EX_PLAN_ID. */
    public String getPlanId() {
        return exPlanId;
    }

    public void setExPlanId(String exPlanId) {
        this.exPlanId = exPlanId;
    }

    /** ZKEY, the key the inspection report is filed under. */
    public String getContractId() {
        return zkey;
    }

    public void setZkey(String zkey) {
        this.zkey = zkey;
    }

    /** SNAG_STAT ("COMP" once the inspection is complete). */
    public String getSnagStatus() {
        return snagStat;
    }

    public void setSnagStat(String snagStat) {
        this.snagStat = snagStat;
    }

    public void setSnagDesc(String snagDesc) {
        this.snagDesc = snagDesc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSlotLabel() {
        return slotLabel;
    }

    public void setSlotLabel(String slotLabel) {
        this.slotLabel = slotLabel;
    }
}
