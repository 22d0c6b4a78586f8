/*
 * Wraps one isOpenBudget int on top of VersionParams; it is 0 until set, and any int is accepted.
 */
package com.drasatro.duck.data.params;

public class OpenBudgetParams extends VersionParams {
    /**
     * 是否开启预算
     */
    private int isOpenBudget;

    public int getIsOpenBudget() {
        return isOpenBudget;
    }

    public void setIsOpenBudget(int isOpenBudget) {
        this.isOpenBudget = isOpenBudget;
    }
}
