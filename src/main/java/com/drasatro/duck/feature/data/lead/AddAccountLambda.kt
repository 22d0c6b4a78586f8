/*
 * Handles an event carrying a CapitalAccount: it drops the account from the uncreated map, records
 * it as unbound when none of its books is the owner's book, and moves the bills it unblocks from
 * billsCant to billsCan. Returns null unless the event data is a CapitalAccount, else the result
 * of addAll on billsCan.
 */
package com.drasatro.duck.feature.data.lead

import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.event.Event
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.getBookList

class AddAccountLambda(val event: Event, private val owner: LeadEditActivity) : () -> (Boolean?) {

    override fun invoke(): Boolean? {
        var result:Boolean? = null
        (event.data as? CapitalAccount)?.let { capitalAccount ->

            var key = LeadIntroActivity.unCreateCapitalMap.entries
                .firstOrNull { it.value.localId == capitalAccount.localId }?.key
            var noBind = getBookList(capitalAccount).firstOrNull { it.localId == owner.bookId }
            if (noBind == null) {
                TLog.e("logcat", "用户创建了但没有关联上")
                LeadIntroActivity.unBindCapitalMap.put(capitalAccount.name, capitalAccount)
            }
            LeadIntroActivity.unCreateCapitalMap.remove(key)

            var matchBills = LeadIntroActivity.billsCant
                .filter {
                    // Bills with attribute 1 or 2 match on their own account. Any other bill
                    // matches only as a transfer where this account is one side and, since &&
                    // binds tighter than ||, the other side already exists in capitalMap.
                    if ((it.attribute == 1
                                || it.attribute == 2)) return@filter it.capitalAccountId == capitalAccount.localId
                    it.transferFrom == capitalAccount.localId && owner.dataManager.capitalMap[it.transferTo] != null
                            || it.transferTo == capitalAccount.localId && owner.dataManager.capitalMap[it.transferFrom] != null
                }


            TLog.e("logcat", "创建账户成功，迁移相关账单:"+matchBills.size+"条")

            LeadIntroActivity.billsCant.removeAll(matchBills)
            result = LeadIntroActivity.billsCan.run {
                addAll(matchBills)
            }
        }
        return result
    }
}
