package com.drasatro.duck.feature.budget;

import com.drasatro.duck.base.mvp.BaseContract;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Budget;

import java.util.List;

import kotlin.Triple;

/**
 * Contract between the budget detail screen and its presenter. The presenter pushes its results to
 * the view in parts.
 */
public interface BudgetDetailContract {
    interface Model extends BaseContract.Model {
    }

    interface View extends BaseContract.View {
        /**
         * @param dateSpan 时间范围 [开始, 结束]
         */
        void responsePart1Data(String[] dateSpan, int cycleType);

        /**
         * @param remindAmount    预算金额
         * @param transferAmount  已转结金额
         * @param remainderAmount 剩余金额
         * @param consumedAmount  已消费金额
         */
        void responsePart2Data(double remindAmount, double transferAmount, double remainderAmount, double consumedAmount);

        /**
         * @param remindAmountPercent 剩余预算百分比
         * @param remindDatePercent   剩余周期百分比
         * @param payablePercent      还能消费百分比
         */
        void responsePart3Data(float remindAmountPercent, float remindDatePercent, float payablePercent);

        /**
         * @param payableTime 剩余(天数/月数)
         * @param payableToday (今日/本月)还能消费
         * @param payablePeriod (日均/月均)可消费
         * @param isOver 超支过
         */
        void responsePart4Data(int payableTime, double payableToday, double payablePeriod, boolean isOver);


        /**
         * Receives at most five bills and at most five categories as (category id, amount, bill
         * count), ordered by count, highest first.
         */
        void responseList(List<Bill> bills, List<Triple<String, Double, Integer>> categoryPairs);

    }

    interface Presenter extends BaseContract.Presenter {
        void requestData(String bookId, Budget budget, int pos);
    }
}
