/*
 * Holds one contract's values from the partner contracts answer as strings. The setters are named
 * after the tags, while many getters carry a name for their use on screen instead. To match a tag
 * to a screen value, follow the setter and getter that share a field. Every field starts as "",
 * and two methods touch no state at all, so an instance only changes through its setters.
 */
package app.model;

import java.io.Serializable;

/**
 * One contract (unit) of the partner, filled from a CONTRACT element of the partner contracts
 * answer. Serializable because it travels as the "contractListObj" extra. A tag that was not
 * filled reads as "".
 */
public class ContractInfo implements Serializable {

    /**
     * Pinned so the "contractListObj" extra reads back into this class, but deserialization skips
     * field initializers, so a field absent from the stream is null, not "".
     */
    private static final long serialVersionUID = 1L;

    private String sgenr = "";
    private String flat = "";
    private String xwetext = "";
    private String bukrs = "";
    private String buildName = "";
    /**
     * Size is split into a value text and a unit text, and no method here joins them.
     */
    private String measValue = "";
    private String measUnit = "";
    private String unitDesc = "";
    private String flSales = "";
    private String flOam = "";
    private String imgSource = "";
    private String dewaNo = "";
    private String zrooms = "";
    /**
     * The three counts stay as text, so a caller turning one into a number must handle the ""
     * default, which Integer.parseInt rejects with NumberFormatException.
     */
    private String ticketCount = "";
    private String eventCount = "";
    private String noticeCount = "";
    /**
     * The three tab values are plain strings, and no accepted values are checked here, so how each
     * is read lies with the caller.
     */
    private String commareaTab = "";
    private String maintenanceTab = "";
    private String srTab = "";
    /**
     * Held separately from bukrs, and the two are never compared or merged here.
     */
    private String bukrsOam = "";
    private String recnnr = "";
    /**
     * Both fee amounts stay as the server's text, and getServiceChargeAmount and
     * getInstallmentAmount return them unchanged.
     */
    private String serviceFees = "";
    private String propertyFees = "";
    private String iconSource = "";

    public String getSgenr() {
        return sgenr;
    }

    public void setSgenr(String sgenr) {
        this.sgenr = sgenr;
    }

    /** FLAT. */
    public String getUnitNo() {
        return flat;
    }

    /**
     * Setters store the argument as given, so passing null replaces the "" default and the
     * matching getter then returns null.
     */
    public void setFlat(String flat) {
        this.flat = flat;
    }

    /** XWETEXT. */
    public String getLocation() {
        return xwetext;
    }

    public void setXwetext(String xwetext) {
        this.xwetext = xwetext;
    }

    public String getBukrs() {
        return bukrs;
    }

    public void setBukrs(String bukrs) {
        this.bukrs = bukrs;
    }

    /** BUILD_NAME. */
    public String getBuildingName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getMeasValue() {
        return measValue;
    }

    public void setMeasValue(String measValue) {
        this.measValue = measValue;
    }

    public String getMeasUnit() {
        return measUnit;
    }

    public void setMeasUnit(String measUnit) {
        this.measUnit = measUnit;
    }

    /** UNIT_DESC, the label of the contract card. */
    public String getCardLabel() {
        return unitDesc;
    }

    public void setUnitDesc(String unitDesc) {
        this.unitDesc = unitDesc;
    }

    public String getFlSales() {
        return flSales;
    }

    public void setFlSales(String flSales) {
        this.flSales = flSales;
    }

    public String getFlOam() {
        return flOam;
    }

    public void setFlOam(String flOam) {
        this.flOam = flOam;
    }

    /** IMG_SOURCE, the picture of the property. */
    public String getImageUrl() {
        // Returned exactly as received, with no check that the text is a usable URL.
        return imgSource;
    }

    public void setImgSource(String imgSource) {
        this.imgSource = imgSource;
    }

    public String getDewaNo() {
        return dewaNo;
    }

    public void setDewaNo(String dewaNo) {
        this.dewaNo = dewaNo;
    }

    /** ZROOMS. */
    public String getBedrooms() {
        return zrooms;
    }

    public void setZrooms(String zrooms) {
        this.zrooms = zrooms;
    }

    /** TICKET_COUNT. */
    public String getServiceRequestCount() {
        return ticketCount;
    }

    public void setTicketCount(String ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getEventCount() {
        return eventCount;
    }

    public void setEventCount(String eventCount) {
        this.eventCount = eventCount;
    }

    public String getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(String noticeCount) {
        this.noticeCount = noticeCount;
    }

    public String getCommareaTab() {
        return commareaTab;
    }

    public void setCommareaTab(String commareaTab) {
        this.commareaTab = commareaTab;
    }

    public String getMaintenanceTab() {
        return maintenanceTab;
    }

    public void setMaintenanceTab(String maintenanceTab) {
        this.maintenanceTab = maintenanceTab;
    }

    public String getSrTab() {
        return srTab;
    }

    public void setSrTab(String srTab) {
        this.srTab = srTab;
    }

    /** BUKRS_OAM, the company code of the service-fee (OAM) side. */
    public String getOamCompanyCode() {
        return bukrsOam;
    }

    public void setBukrsOam(String bukrsOam) {
        this.bukrsOam = bukrsOam;
    }

    /** RECNNR. */
    public String getPropertyId() {
        return recnnr;
    }

    public void setRecnnr(String recnnr) {
        this.recnnr = recnnr;
    }

    /** SERVICE_FEES. */
    public String getServiceChargeAmount() {
        return serviceFees;
    }

    public void setServiceFees(String serviceFees) {
        this.serviceFees = serviceFees;
    }

    /** PROPERTY_FEES. */
    public String getInstallmentAmount() {
        return propertyFees;
    }

    public void setPropertyFees(String propertyFees) {
        this.propertyFees = propertyFees;
    }

    /** ICON_SOURCE, the building's logo. */
    public String getLogoUrl() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }

    /** No CONTRACT tag carries a status; the dashboard card calls this and ignores the result. */
    public String getContractStatus() {
        return "";
    }

    /** The object only holds the tags it was filled with, so there is nothing to reload. */
    public void refresh() {
    }
}
