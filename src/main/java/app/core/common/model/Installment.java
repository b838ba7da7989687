package app.core.common.model;

/**
 * One installment of a property statement: INS_TEXT, DATE and AMT.
 */
public class Installment {

    private String insText = "";
    private String date = "";
    private String amount = "";

    /** INS_TEXT, the installment's number text. */
    public String getNumber() {
        return insText;
    }

    public void setInsText(String insText) {
        this.insText = insText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** AMT. */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
