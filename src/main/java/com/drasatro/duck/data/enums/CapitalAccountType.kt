package com.drasatro.duck.data.enums

/**
 * Codes run 1 to 6, each equal to ordinal plus one; convert through value, not ordinal.
 */
enum class CapitalAccountType(val value: Int) {

    /**资金账户*/
    CAPITAL(1),

    /**信用账户*/
    CREDIT(2),

    /**充值账户*/
    TOP_UP(3),

    /**投资类*/
    INVEST(4),

    /**借出类*/
    BORROW(5),

    /**负债类*/
    LEND(6)
}
