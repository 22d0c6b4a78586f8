/*
 * Groups a carried-over amount, a budget amount and a list of bills into one value holder.
 */
package com.drasatro.duck.feature.budget2;

import com.drasatro.duck.data.model.Bill;

import java.util.List;

public class BudgetTotalBean {
    /**
     * 上月结转
     */
    private double carryOverAmount;
    /**
     * 预算
     */
    private double budgetAmount;
    /**
     * 账单信息
     */
    private List<Bill> bills;
}
