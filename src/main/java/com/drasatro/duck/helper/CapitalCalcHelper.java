/*
 * Derives a credit account's remaining amount from the quota in its credit JSON.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;

import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.Credit;
import com.drasatro.duck.util.DoubleUtils;
import com.google.gson.Gson;

public class CapitalCalcHelper {

    /**
     * Returns null when the JSON gives no credit, the quota is empty, or the quota is zero.
     * Otherwise it returns the quota plus the theory amount; for example, quota 5000 and theory
     * amount -1200 give 3800.
     */
    public static Double getRemindAmount(CapitalAccount account) {
        Credit credit = new Gson().fromJson(account.getCreditJson(), Credit.class);
        if (credit == null || TextUtils.isEmpty(credit.getQuota())) {
            return null;
        }
        double quota = Double.parseDouble(credit.getQuota()); //额度
        if (quota == 0) {
            return null;
        }
        return DoubleUtils.add(quota, account.getTheoryAmount());
    }
}
