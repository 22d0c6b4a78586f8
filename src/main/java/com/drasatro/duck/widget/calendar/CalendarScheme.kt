/*
 * Mutable per-day expense and income totals, hot level and repayment flag.
 */
package com.drasatro.duck.widget.calendar

data class CalendarScheme constructor(var expense: Double, var income: Double,var hotLevel:Int, val repayDay:Boolean)
