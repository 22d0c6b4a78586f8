/*
 * Plain value holder for the current budget index figures. It holds three anchor strings, a
 * remaining count, a daily average, an available amount, a direction flag and two float values.
 * Each has a getter and a setter that store and return the value unchanged.
 */
package com.drasatro.duck.feature.budget2;

public class CurIndexDataBean {

    /**
     * The anchor strings are stored as given. Nothing in this class ties them to the numeric
     * fields.
     */
    private String remindCountAnchor;
    private String curCanPayAnchor;
    private String remindAveAnchor;

    /**
     * 本月还需记账
     */
    private int remindCount;
    /**
     * 日均应花
     */

    private double remindAve;
    /**
     * 本月可花
     */
    private double curCanPay;

    /**
     * 按天平均花费是否减少，false增加、true减少
     */
    private boolean isAveDown;

    /**
     * Both floats are stored exactly as set; no field here is derived from another.
     */
    private float remindCountPresent;
    private float curPayPresent;

    public String getRemindCountAnchor() {
        return remindCountAnchor;
    }

    public void setRemindCountAnchor(String remindCountAnchor) {
        this.remindCountAnchor = remindCountAnchor;
    }

    public String getCurCanPayAnchor() {
        return curCanPayAnchor;
    }

    public void setCurCanPayAnchor(String curCanPayAnchor) {
        this.curCanPayAnchor = curCanPayAnchor;
    }

    public String getRemindAveAnchor() {
        return remindAveAnchor;
    }

    public void setRemindAveAnchor(String remindAveAnchor) {
        this.remindAveAnchor = remindAveAnchor;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public double getRemindAve() {
        return remindAve;
    }

    public void setRemindAve(double remindAve) {
        this.remindAve = remindAve;
    }

    public double getCurCanPay() {
        return curCanPay;
    }

    public void setCurCanPay(double curCanPay) {
        this.curCanPay = curCanPay;
    }

    public boolean isAveDown() {
        return isAveDown;
    }

    /**
     * The setter is named setAveDown, but it writes the isAveDown field that isAveDown() returns.
     */
    public void setAveDown(boolean aveDown) {
        isAveDown = aveDown;
    }

    public float getRemindCountPresent() {
        return remindCountPresent;
    }

    public void setRemindCountPresent(float remindCountPresent) {
        this.remindCountPresent = remindCountPresent;
    }

    public float getCurPayPresent() {
        return curPayPresent;
    }

    public void setCurPayPresent(float curPayPresent) {
        this.curPayPresent = curPayPresent;
    }
}
