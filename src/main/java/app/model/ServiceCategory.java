package app.model;

import java.io.Serializable;

/**
 * One service request type or category level: PROCESS_TYPE with TYPE_DESC_EN and CAT1_IMG, and
 * CATEGORY1..3 with their CATn_DESC_EN texts. Serializable because the lists and the child map
 * travel as Intent extras. A tag that was not filled reads as "".
 */
public class ServiceCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String processType = "";
    private String typeDescEn = "";
    private String cat1Img = "";
    private String category1 = "";
    private String cat1DescEn = "";
    private String category2 = "";
    private String cat2DescEn = "";
    private String category3 = "";
    private String cat3DescEn = "";

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    /** TYPE_DESC_EN. */
    public String getTypeDesc() {
        return typeDescEn;
    }

    public void setTypeDescEn(String typeDescEn) {
        this.typeDescEn = typeDescEn;
    }

    /** CAT1_IMG. */
    public String getImageUrl() {
        return cat1Img;
    }

    public void setCat1Img(String cat1Img) {
        this.cat1Img = cat1Img;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    /** CAT1_DESC_EN. */
    public String getCategory1Desc() {
        return cat1DescEn;
    }

    public void setCat1DescEn(String cat1DescEn) {
        this.cat1DescEn = cat1DescEn;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    /** CAT2_DESC_EN. */
    public String getCategory2Desc() {
        return cat2DescEn;
    }

    public void setCat2DescEn(String cat2DescEn) {
        this.cat2DescEn = cat2DescEn;
    }

    public String getCategory3() {
        return category3;
    }

    public void setCategory3(String category3) {
        this.category3 = category3;
    }

    /** CAT3_DESC_EN. */
    public String getCategory3Desc() {
        return cat3DescEn;
    }

    public void setCat3DescEn(String cat3DescEn) {
        this.cat3DescEn = cat3DescEn;
    }
}
