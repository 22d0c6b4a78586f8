/*
 * Checks the order in which CycleBill.checkIn rejects a recurring bill. A missing cycle is
 * reported first, then a missing category. For transfers, the accounts come after that, and the
 * amount cap comes before the transfer-in account.
 */
package com.drasatro.duck.feature.cycle

import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.util.ext.checkIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a cycle bill must hold before the keyboard's complete key sends it. */
@RunWith(RobolectricTestRunner::class)
class CycleBillCheckTest {

    @Test
    fun aCycleBillNeedsItsCycleThenItsCategoryOrAccounts() {
        val bill = CycleBill().apply { amount = 10.0; attribute = 1; cycle = 0 }
        // A cycle of 0 counts as no cycle.
        assertEquals(false to "请添加重复周期", bill.checkIn(0))
        // A custom cycle (6) needs its own settings.
        bill.cycle = 6
        assertEquals(false to "请添加重复周期", bill.checkIn(0))
        bill.cycleJson = "{\"type\":1}"
        assertEquals(false to "请选择一个分类", bill.checkIn(0))
        bill.categoryId = "c1"
        assertEquals(true to "", bill.checkIn(0))

        bill.attribute = 3
        assertEquals(false to "请选择转出账户", bill.checkIn(0))
        bill.transferFrom = "a1"
        assertEquals(false to "请选择转入账户", bill.checkIn(0))

        // transferTo is still unset here, so the amount cap is checked before the transfer-in
        // account.
        bill.amount = 1000000000.0
        assertEquals(false to "金额太大了", bill.checkIn(0))
    }
}
