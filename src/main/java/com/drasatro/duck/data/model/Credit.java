/*
 * Holds a credit account's settings as strings (credit limit, billing day, repayment day and an
 * issue flag), plus a RemindAdv reminder, with plain accessors and no parsing or validation.
 */
package com.drasatro.duck.data.model;

public class Credit {

    //额度
    private String quota;
    // 出账日
    private String billingDay;
    // 还款日
    private String repaymentDay;

    /**
     * Kept as a String rather than a boolean; nothing in this class interprets its value.
     */
    private String isIssue;

    private RemindAdv remind;

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getBillingDay() {
        return billingDay;
    }

    public void setBillingDay(String billingDay) {
        this.billingDay = billingDay;
    }

    public String getRepaymentDay() {
        return repaymentDay;
    }

    public void setRepaymentDay(String repaymentDay) {
        this.repaymentDay = repaymentDay;
    }

    public String getIsIssue() {
        return isIssue;
    }

    public void setIsIssue(String isIssue) {
        this.isIssue = isIssue;
    }

    public RemindAdv getRemind() {
        return remind;
    }

    public void setRemind(RemindAdv remind) {
        this.remind = remind;
    }
}
