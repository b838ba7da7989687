package app.ui.model;

/**
 * One common-area sub-category row: CATEGORY1, CATEGORY2, its name CAT2_DESC_EN and PROCESS_TYPE.
 */
public class AreaItem {

    private String category1 = "";
    private String category2 = "";
    private String cat2DescEn = "";
    private String processType = "";

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    /** CAT2_DESC_EN. */
    public String getCategoryName() {
        return cat2DescEn;
    }

    public void setCat2DescEn(String cat2DescEn) {
        this.cat2DescEn = cat2DescEn;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }
}
