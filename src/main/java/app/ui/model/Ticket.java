/*
 * Holds one ticket row as twelve String fields. A parser fills them through the setters, and
 * screens read them back through getters, four of which carry names other than their tags. The
 * type stays serializable with no extra code because every field is a String.
 */
package app.ui.model;

import java.io.Serializable;

/**
 * One service ticket of a unit, filled from a ticket list answer (PROCESS_TYPE_DESC, CATEGORY_DESC,
 * POSTING_DATE, PRIORITY, RENTAL_UNIT, ...). Serializable because ticket lists travel as Intent
 * extras. A tag that was not filled reads as "".
 */
public class Ticket implements Serializable {

    /**
     * A fixed id: a serialized Ticket deserializes only while the class stays compatible, and
     * changing this value makes ticket lists serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Adding a field of a non-serializable type would make serializing a Ticket, and so an Intent
     * carrying a ticket list, fail.
     */
    private String processTypeDesc = "";
    private String categoryDesc = "";
    private String subCategoryDesc = "";
    private String subCategoryCode = "";
    private String postingDate = "";
    private String postingTime = "";
    private String requestNo = "";
    private String priority = "";
    private String buildingNo = "";
    private String rentalUnit = "";
    private String status = "";
    private String imageUrl = "";

    public String getProcessTypeDesc() {
        return processTypeDesc;
    }

    /**
     * Every setter stores its argument as given, null included, so the "" default holds only for
     * fields never set.
     */
    public void setProcessTypeDesc(String processTypeDesc) {
        this.processTypeDesc = processTypeDesc;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public String getSubCategoryDesc() {
        return subCategoryDesc;
    }

    public void setSubCategoryDesc(String subCategoryDesc) {
        this.subCategoryDesc = subCategoryDesc;
    }

    public void setSubCategoryCode(String subCategoryCode) {
        this.subCategoryCode = subCategoryCode;
    }

    /** POSTING_DATE. */
    public String getDate() {
        // Returned exactly as the server sent it, with no date formatting applied here.
        return postingDate;
    }

    public void setPostingDate(String postingDate) {
        this.postingDate = postingDate;
    }

    /** POSTING_TIME. */
    public String getTime() {
        return postingTime;
    }

    public void setPostingTime(String postingTime) {
        this.postingTime = postingTime;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    /** PRIORITY. */
    public String getSeverity() {
        // The PRIORITY text as sent, with no mapping to a level or colour in this class.
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    /** RENTAL_UNIT. */
    public String getUnitNo() {
        return rentalUnit;
    }

    public void setRentalUnit(String rentalUnit) {
        this.rentalUnit = rentalUnit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
