/*
 * Groups the capital accounts of one kind under a single heading row for a list adapter, as a
 * MultiItemEntity with a fold flag for collapsing the group. CapitalTypeHelper resolves the type
 * code to a display label. The amount and count methods each walk the account list, either summing
 * getTheoryAmount with DoubleUtils.add or counting entries, and some filter to borrow or lend
 * accounts. setCapitalAccounts must supply a non-null list before any of these methods is called,
 * because the loops iterate the list directly.
 */
package com.drasatro.duck.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.drasatro.duck.data.enums.CapitalAccountType;
import com.drasatro.duck.helper.CapitalTypeHelper;
import com.drasatro.duck.util.DoubleUtils;

import java.util.List;

public class CapitalType implements MultiItemEntity {


    public static final int TYPE_CAPITAL = 1;
    public static final int TYPE_CREDIT = 2;
    public static final int TYPE_TOP_UP = 3;
    public static final int TYPE_INVEST = 4;
    public static final int TYPE_DEBT = 5; // 欠款

    private int type;
    private boolean isFold;

    private List<CapitalAccount> capitalAccounts;


    public CapitalType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }


    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public List<CapitalAccount> getCapitalAccounts() {
        return capitalAccounts;
    }

    public void setCapitalAccounts(List<CapitalAccount> capitalAccounts) {
        this.capitalAccounts = capitalAccounts;
    }

    /**
     * Compares against CapitalAccountType's borrow and lend values, not the TYPE_ constants above,
     * the same values the borrow and lend methods below test on each account's getType.
     */
    public static boolean isDebt(int type) {
        return type == CapitalAccountType.BORROW.getValue() || type == CapitalAccountType.LEND.getValue();
    }

    public String getTypeStr() {
        return CapitalTypeHelper.getTypeStr(type);
    }



    /**
     * Sums all accounts regardless of their type; theory amounts 100.5 and -20 give 80.5, and an
     * empty list gives 0.
     */
    public double getAmount() {
        double amount = 0;
        for (CapitalAccount item : capitalAccounts) {
            amount = DoubleUtils.add(amount, item.getTheoryAmount());
        }
        return amount;
    }


    /**
     * Same summation, but only over accounts whose type equals the borrow value; getLendAmount
     * mirrors it for lend, and the two size methods count the same matches instead of adding
     * amounts.
     */
    public double getBorrowAmount() {
        double amount = 0;
        for (CapitalAccount item : capitalAccounts) {
            if (item.getType() == CapitalAccountType.BORROW.getValue()) {
                amount = DoubleUtils.add(amount, item.getTheoryAmount());
            }
        }
        return amount;
    }

    public int getBorrowSize() {
        int size = 0;
        for (CapitalAccount item : capitalAccounts) {
            if (item.getType() == CapitalAccountType.BORROW.getValue()) {
                size++;
            }
        }
        return size;
    }

    public int getLendSize() {
        int size = 0;
        for (CapitalAccount item : capitalAccounts) {
            if (item.getType() == CapitalAccountType.LEND.getValue()) {
                size++;
            }
        }
        return size;
    }

    public double getLendAmount() {
        double amount = 0;
        for (CapitalAccount item : capitalAccounts) {
            if (item.getType() == CapitalAccountType.LEND.getValue()) {
                amount = DoubleUtils.add(amount, item.getTheoryAmount());
            }
        }
        return amount;
    }

    /**
     * Returns 1 for every group whatever its type, so the adapter treats all groups as the same
     * item type.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
