package com.drasatro.duck.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

/** Amounts are summed with two decimals (half-up) and ratios keep four; a zero divisor gives 0. */
class AmountMathTest {
    @Test
    fun sumsRoundToCentsAndRatiosToFourDecimals() {
        assertEquals(0.3, DoubleUtils.add(0.1, 0.2), 0.0)
        assertEquals(10.56, DoubleUtils.add(10.555, 0.0), 0.0)
        assertEquals(0.1, DoubleUtils.sub(1.0, 0.9), 0.0)
        assertEquals(0.3333, DoubleUtils.divide(1.0, 3.0), 0.0)
        assertEquals(0.0, DoubleUtils.divide(5.0, 0.0), 0.0)
    }

    @Test
    fun ratiosKeepFourDecimalsUnderAGermanLocale() {
        // A device that writes a decimal comma; JUnit runs this case first, before DoubleUtils builds its formats.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals(0.3333, DoubleUtils.divide(1.0, 3.0), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
