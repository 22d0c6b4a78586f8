package com.drasatro.duck.data.model;

/**
 * One row of the capital detail table: a month (or billing period) with its income, expense and
 * closing balance.
 */
public class CapitalTableBean {
    /** 行的日期标签 */
    private String date;
    /** 该行覆盖的时间区间 */
    private String[] dateSpan;
    private double income;
    private double expense;
    /** 期末余额 */
    private double amount;
    /** 1 当前周期，2 未到的周期 */
    private int status;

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

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** true when a balance record changed the account inside this row's span. */
    private boolean changedAmount;

    public boolean isChangedAmount() {
        return changedAmount;
    }

    public boolean getChangedAmount() {
        return changedAmount;
    }

    public void setChangedAmount(boolean changedAmount) {
        this.changedAmount = changedAmount;
    }

}
