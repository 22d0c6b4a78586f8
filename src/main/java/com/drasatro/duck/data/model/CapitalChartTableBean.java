/*
 * Carries one point of a capital chart: a date label, the date span it covers, and the total
 * assets and total arrears for that point, held as plain fields with accessors.
 */
package com.drasatro.duck.data.model;

public class CapitalChartTableBean {

    //时间
    private String date;
    // 时间区间
    private String[] dateSpan;
    //资金总额
    private double totalAssets;
    //欠款总额
    private double arrears;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String[] getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(String[] dateSpan) {
        this.dateSpan = dateSpan;
    }

    public double getTotalAssets() {
        return totalAssets;
    }

    public void setTotalAssets(double totalAssets) {
        this.totalAssets = totalAssets;
    }

    public double getArrears() {
        return arrears;
    }

    public void setArrears(double arrears) {
        this.arrears = arrears;
    }
}
