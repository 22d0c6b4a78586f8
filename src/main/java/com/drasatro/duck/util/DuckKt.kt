/*
 * Chooses how many category rows fit on screen from the width-to-height ratio and applies that to
 * pagers inside a ConstraintLayout as a dimensionRatio string and, for grid pagers, a row count.
 * Pagers with other layout params are left unchanged. The JVM name DuckKt exposes these functions
 * to Java as static methods.
 */
@file:JvmName("DuckKt")

package com.drasatro.duck.util

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.viewpager.ViewPager

const val CATEGORY_THREE_LINE_CONDITION_RATIO = 1.9907408f
const val CATEGORY_TWO_LINE_CONDITION_RATIO = 1.7592592f

// 根据屏幕宽高比决定分类最多显示几行
fun getCategoryMaxLines(): Int {
    // Ratios at or above the first threshold allow three rows, at or above the second two,
    // otherwise one.
    return when {
        screenWidthHeightRatio >= CATEGORY_THREE_LINE_CONDITION_RATIO -> 3
        screenWidthHeightRatio >= CATEGORY_TWO_LINE_CONDITION_RATIO -> 2
        else -> 1
    }
}

fun DraggableGridViewPager.adjustCategoryGridViewPagerHeight(){
    (this.layoutParams as? ConstraintLayout.LayoutParams)?.let {
        val realSize = this.adapter.count
        // Rows also depend on item count: three need more than 10 items and two more than 5; the
        // height part of each ratio grows by 78 per row (78, 156, 234) against width 350.
        val ret = when {
            getCategoryMaxLines() >= 3 && realSize > 10 -> {
                "h,350:234" to 3
            }
            getCategoryMaxLines() >= 2 && realSize > 5 -> {
                "h,350:156" to 2
            }
            else -> {
                "h,350:78" to 1
            }
        }
        val ratio = ret.first
        val rowCount = ret.second
        it.dimensionRatio = ratio
        this.rowCount = rowCount
    }
}

val DraggableGridViewPager.onePageCount:Int
    get() = rowCount * colCount

fun DraggableGridViewPager.adjustBillEditGridViewPagerHeight(){
    (this.layoutParams as? ConstraintLayout.LayoutParams)?.let {
        TLog.e( "adjustBillEditGridViewPagerHeight",
            "height：${screenHeight}width:$screenWidth"
        )
        // Unlike the category version, the row count here ignores how many items the adapter
        // holds.
        val ret = when {
            getCategoryMaxLines() >= 3 -> {
                "h,350:234" to 3
            }
            getCategoryMaxLines() >= 2 -> {
                "h,350:156" to 2
            }
            else -> {
                "h,350:78" to 1
            }
        }
        val ratio = ret.first
        val rowCount = ret.second
        it.dimensionRatio = ratio
        this.rowCount = rowCount
    }
}

fun ViewPager.adjustBillEditViewPagerHeight(){
    (this.layoutParams as? ConstraintLayout.LayoutParams)?.let {
        TLog.e( "adjustBillEditGridViewPagerHeight",
            "height：${screenHeight}width:$screenWidth"
        )
        // Only the ratio is set here; this pager gets no row count.
        val ret = when {
            getCategoryMaxLines() >= 3 -> {
                "h,360:375" to 3
            }
            getCategoryMaxLines() >= 2 -> {
                "h,360:320" to 2
            }
            else -> {
                "h,350:250" to 1
            }
        }
        val ratio = ret.first
        it.dimensionRatio = ratio
    }
}

/**
 * The onePageCount getter already compiles to a static getOnePageCount(DraggableGridViewPager) in
 * DuckKt, so this function needs a different JVM name to avoid a signature clash.
 */
@JvmName("getOnePageCountOf")
fun getOnePageCount(pager: DraggableGridViewPager): Int = pager.onePageCount
