package com.drasatro.duck.util.ext

import com.drasatro.duck.data.enums.BillFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bill flags (exclude from budget, refundable) are set, read and cleared through these rules. */
class BitwiseExtTest {
    @Test
    fun billFlagsAreAddedReadAndRemovedIndependently() {
        val flags = 0.addFlags(BillFlag.EXCLUDE_BUDGET, BillFlag.REFUNDABLE)
        assertTrue(flags.hasFlags(BillFlag.REFUNDABLE))
        val cleared = flags.removeFlags(BillFlag.EXCLUDE_BUDGET)
        assertFalse(cleared.hasFlags(BillFlag.EXCLUDE_BUDGET))
        assertTrue(cleared.hasFlags(BillFlag.REFUNDABLE))
        assertFalse(flags.hasFlags())
        assertEquals("110", 6.getBinaryNumber())
    }
}
