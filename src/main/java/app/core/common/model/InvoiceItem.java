/*
 * Carries one invoice's server values as strings plus a per-row selection flag, each behind a
 * plain getter and setter. Code that reads invoice elements fills it through the setters, and list
 * screens read the values back and flip the flag as the user ticks rows. Every string starts as ""
 * and the flag as false, so an instance that was never filled reads as empty and unselected.
 */
package app.core.common.model;

import java.io.Serializable;

/**
 * One open or paid invoice of a unit, filled from an invoice element (PARTNER, SGENR, SWENR,
 * ZZFL_UNIT_NO, INV_TYPE, INVOICE_NO, ..., AMT_TYPE, INV_TEXT). selected is the tick the pending
 * invoice list keeps per row. Serializable because the lists travel as the "invoice_list" extra.
 * A tag that was not filled reads as "".
 */
public class InvoiceItem implements Serializable {

    /**
     * Pinned so the "invoice_list" extra reads back into this class, but deserialization skips
     * field initializers, so a field missing from the stream returns null instead of "".
     */
    private static final long serialVersionUID = 1L;

    private String partner = "";
    private String sgenr = "";
    private String swenr = "";
    private String unitNo = "";
    private String invType = "";
    private String invoiceNo = "";
    private String gjahr = "";
    private String blart = "";
    private String bldat = "";
    /**
     * Dates are kept as the server's text, and no format is assumed or checked here, so comparing
     * them needs parsing by the caller.
     */
    private String invDueDate = "";
    private String currDueDate = "";
    private String penaltyCalDate = "";
    /**
     * Invoice, open, paid and reserved amounts stay as text, and nothing here keeps them
     * consistent with each other. A caller that parses them must handle the "" default, which
     * Double.parseDouble rejects with NumberFormatException.
     */
    private String invoiceAmount = "";
    private String openAmount = "";
    private String paidAmount = "";
    private String reservedAmount = "";
    private String oamRemarks = "";
    private String recnnr = "";
    private String bukrs = "";
    private String altPayee = "";
    private String amtType = "";
    private String invText = "";
    /**
     * Not transient, so the tick is written with the object, and a list passed as the
     * "invoice_list" extra arrives with its rows selected as they were.
     */
    private boolean selected;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSgenr() {
        return sgenr;
    }

    public void setSgenr(String sgenr) {
        this.sgenr = sgenr;
    }

    public String getSwenr() {
        return swenr;
    }

    public void setSwenr(String swenr) {
        this.swenr = swenr;
    }

    public String getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getInvType() {
        return invType;
    }

    public void setInvType(String invType) {
        this.invType = invType;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getGjahr() {
        return gjahr;
    }

    public void setGjahr(String gjahr) {
        this.gjahr = gjahr;
    }

    public String getBlart() {
        return blart;
    }

    public void setBlart(String blart) {
        this.blart = blart;
    }

    public String getBldat() {
        return bldat;
    }

    public void setBldat(String bldat) {
        this.bldat = bldat;
    }

    public String getInvDueDate() {
        return invDueDate;
    }

    public void setInvDueDate(String invDueDate) {
        this.invDueDate = invDueDate;
    }

    public String getCurrDueDate() {
        return currDueDate;
    }

    public void setCurrDueDate(String currDueDate) {
        this.currDueDate = currDueDate;
    }

    public String getPenaltyCalDate() {
        return penaltyCalDate;
    }

    public void setPenaltyCalDate(String penaltyCalDate) {
        this.penaltyCalDate = penaltyCalDate;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getOpenAmount() {
        return openAmount;
    }

    public void setOpenAmount(String openAmount) {
        this.openAmount = openAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getReservedAmount() {
        return reservedAmount;
    }

    public void setReservedAmount(String reservedAmount) {
        this.reservedAmount = reservedAmount;
    }

    public String getOamRemarks() {
        return oamRemarks;
    }

    public void setOamRemarks(String oamRemarks) {
        this.oamRemarks = oamRemarks;
    }

    public void setRecnnr(String recnnr) {
        this.recnnr = recnnr;
    }

    public String getBukrs() {
        return bukrs;
    }

    public void setBukrs(String bukrs) {
        this.bukrs = bukrs;
    }

    public String getAltPayee() {
        return altPayee;
    }

    public void setAltPayee(String altPayee) {
        this.altPayee = altPayee;
    }

    public String getAmtType() {
        return amtType;
    }

    public void setAmtType(String amtType) {
        this.amtType = amtType;
    }

    /** INV_TEXT. */
    public String getInvoiceText() {
        return invText;
    }

    /**
     * Stores the argument as given, so a null here replaces the "" default and makes
     * getInvoiceText return null.
     */
    public void setInvText(String invText) {
        this.invText = invText;
    }
    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this flag, and no amount or other field reacts to it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
