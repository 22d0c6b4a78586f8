/*
 * Shows a test screen that reads the stored bills and writes their computed totals and counts, one
 * labelled line each, into a single TextView. Inside the launched block, the bills go to
 * registerCalculation along with one callback per statistic, passed by position.
 */
package com.drasatro.duck.feature.chart

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.registerCalculation
import kotlinx.coroutines.launch

/**
 * 图表测试页面
 */
class ChartTestActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_test_tv
    }
    override fun loadData() {
        launch {
            // Each non-null callback finds the TextView again and appends to it, so the lines pile
            // up in the order the callbacks are called. The six null arguments give no callback
            // for those positions, so nothing is printed for them.
            val bills = StaticDataManager.getInstance().bills
            //计算各项统计金额数据
            bills.registerCalculation(
                { findViewById<TextView>(R.id.tv).append("收入金额:$it\n") },//总收入
                { findViewById<TextView>(R.id.tv).append("支出金额:$it\n") },//总支出
                { findViewById<TextView>(R.id.tv).append("转账金额:$it\n") },//总转账
                { findViewById<TextView>(R.id.tv).append("退款金额:$it\n") },//总退款
                { findViewById<TextView>(R.id.tv).append("退款收入金额:$it\n") },//退款收入
                null,
                null,
                null,
                null,
                null,
                null,

                { findViewById<TextView>(R.id.tv).append("收入笔数:$it\n") },//总收入笔数
                { findViewById<TextView>(R.id.tv).append("支出笔数:$it\n") },//总支出笔数
                { findViewById<TextView>(R.id.tv).append("转账笔数:$it\n") }//总转账笔数
            )
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Opens this screen with an explicit intent and no extras, so all of its data comes
            // from StaticDataManager.
            context.startActivity(Intent(context, ChartTestActivity::class.java))
        }

    }

}
