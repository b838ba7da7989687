package app.core.common.model;

import java.io.Serializable;

/**
 * One tenant of a unit: NAME, EMAIL, MOBILE, FROM_DATE, TO_DATE, BUKRS, SGENR, USER_ID and
 * DISABLE_TEN. Serializable because it travels as the "tenantClickModel" extra. A tag that was not
 * filled reads as "".
 */
public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name = "";
    private String email = "";
    private String mobile = "";
    private String fromDate = "";
    private String toDate = "";
    private String companyCode = "";
    private String sgenrCode = "";
    private String userId = "";
    private String disableTenant = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    /** TO_DATE, the end of the tenancy. */
    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getSgenrCode() {
        return sgenrCode;
    }

    public void setSgenrCode(String sgenrCode) {
        this.sgenrCode = sgenrCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** DISABLE_TEN: "D" when the tenant is disabled. */
    public String getStatus() {
        return disableTenant;
    }

    public void setDisableTenant(String disableTenant) {
        this.disableTenant = disableTenant;
    }
}
