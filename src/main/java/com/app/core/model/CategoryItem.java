/*
 * Holds one category row as fifteen String fields, each written by its own setter and each
 * starting as "". Six getters read back processType, category1, cat1DescEn, cat1Img, category2 and
 * cat2DescEn, three of them under names other than their columns. Nothing is parsed, checked or
 * converted, so a row holds exactly the text it was given.
 */
package com.app.core.model;

/**
 * One maintenance or common-area category row: CATEGORY1 with CAT1_DESC_EN and CAT1_IMG for the
 * main grid, and CATEGORY2 with CAT2_DESC_EN for the sub-category list, plus the other columns
 * of the row as the server sends them.
 */
public class CategoryItem {

    /**
     * Columns are kept as the server's text, unconverted, so a caller testing one of them compares
     * strings.
     */
    private String mandt = "";
    private String segmentType = "";
    private String processType = "";
    private String category1 = "";
    private String noDisplay = "";
    private String empResp = "";
    private String typeDescEn = "";
    private String typeDescAr = "";
    private String cat1DescEn = "";
    private String cat1DescAr = "";
    private String cat1Img = "";
    private String category2 = "";
    private String cat2DescEn = "";
    private String nocFeeX = "";
    private String oamDisplay = "";

    /**
     * Every setter stores its argument as given, null included, which replaces the "" default for
     * that field.
     */
    public void setMandt(String mandt) {
        this.mandt = mandt;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    /** CATEGORY1. */
    public String getCode() {
        return category1;
    }

    /**
     * Read back only through getCode; a search for a getter named after the column finds nothing.
     */
    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public void setNoDisplay(String noDisplay) {
        this.noDisplay = noDisplay;
    }

    public void setEmpResp(String empResp) {
        this.empResp = empResp;
    }

    public void setTypeDescEn(String typeDescEn) {
        this.typeDescEn = typeDescEn;
    }

    public void setTypeDescAr(String typeDescAr) {
        this.typeDescAr = typeDescAr;
    }

    /** CAT1_DESC_EN. */
    public String getDescription() {
        return cat1DescEn;
    }

    /**
     * Read back through getDescription; the main grid's label comes from this field, not from
     * typeDescEn.
     */
    public void setCat1DescEn(String cat1DescEn) {
        this.cat1DescEn = cat1DescEn;
    }

    public void setCat1DescAr(String cat1DescAr) {
        this.cat1DescAr = cat1DescAr;
    }

    /** CAT1_IMG. */
    public String getImageUrl() {
        return cat1Img;
    }

    /**
     * Read back through getImageUrl, unchanged: whatever text the row holds is what the grid
     * receives as the image address.
     */
    public void setCat1Img(String cat1Img) {
        this.cat1Img = cat1Img;
    }

    /**
     * The sub-category's code; its label is the separate cat2DescEn field returned by
     * getCategoryName.
     */
    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    /** CAT2_DESC_EN, the name of a sub-category row. */
    public String getCategoryName() {
        return cat2DescEn;
    }

    public void setCat2DescEn(String cat2DescEn) {
        this.cat2DescEn = cat2DescEn;
    }

    public void setNocFeeX(String nocFeeX) {
        this.nocFeeX = nocFeeX;
    }

    public void setOamDisplay(String oamDisplay) {
        this.oamDisplay = oamDisplay;
    }
}
