/*
 * Lets the user pick a bank from static data. Common banks come first under one header, and the
 * rest follow grouped by the first letter of their pinYin. A side letter bar and a scroll listener
 * stay in step with the Letter header rows. Every exit goes through finish(), which returns
 * RESULT_OK with resultIntent. That intent carries the caller's position plus either the picked
 * TBank or an is_custom flag.
 */
package com.drasatro.duck.feature.capital.bank

import android.content.Intent
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Letter
import com.drasatro.duck.data.model.TBank
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.withDefault
import kotlinx.android.synthetic.main.activity_bank_list.*
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.yokeyword.fragmentation.SupportActivity
import java.util.Locale

class BankListActivity : BaseActivity2() {

    private val adapter = BankRVAdapter()
    lateinit var layoutManager: LinearLayoutManager

    fun getAdapter(): BankRVAdapter {
        return adapter
    }

    /**
     * Lazy so that the launching intent is read only after the activity exists. The click handlers
     * add extras to this same instance, and finish() then returns it.
     */
    val resultIntent by lazy {
        Intent().apply {
            putExtra("position", intent.getIntExtra("position", 0))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_list
    }

    override fun initView() {
        // This cast requires the RecyclerView to already have a LinearLayoutManager set in the
        // layout.
        layoutManager = recycler_view.layoutManager as LinearLayoutManager
        val footerView = LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom, recycler_view, false)
        adapter.addFooterView(footerView)
        side_letter_bar.setOverlay(tv_letter_overlay)
    }

    override fun loadData() {
        launch {
            // The mixed list of Letter headers and TBank rows is built inside withDefault. It is
            // attached to the RecyclerView only after the block returns.
            val tBankList: MutableList<MultiItemEntity> = withDefault {
                val tBankMap = StaticDataManager.getInstance().tBankMap.values.asSequence()
                        .groupBy {
                            // Grouping gives the keys true for common banks and false for the
                            // rest. A key is absent when no bank falls in that group, and the
                            // ?.let calls below then skip that whole section.
                            it.isCommon == 1
                        }
                val tBankList = mutableListOf<MultiItemEntity>()

                tBankMap[true]?.sortedBy {
                    it.sort
                }?.let {
                    // The common section gets its single header only when at least one common bank
                    // exists. Within the section, banks are ordered by sort rather than by pinYin.
                    tBankList.add(Letter("常"))
                    tBankList.addAll(it)
                }

                tBankMap[false]?.sortedBy {
                    it.pinYin
                }?.let {
                    var initial = ""
                    for (tBank in it) {
                        // For example, pinYin "zhaoshang" gives "Z". Because the list is sorted by
                        // pinYin, a new Letter is added only when the initial changes, so each
                        // letter gets one header.
                        var curInitial = tBank.pinYin.substring(0, 1).uppercase(Locale.ROOT)
                        if (curInitial != initial) {
                            tBankList.add(Letter(curInitial))
                            initial = curInitial
                        }
                        tBankList.add(tBank)
                    }
                }

                tBankList
            }

            // The adapter is attached only once the data is ready, so the list never shows an
            // empty state first.
            recycler_view.adapter = adapter
            adapter.setNewInstance(tBankList)
        }
    }

    override fun initListener() {
        tv_custom.setOnClickListener {
            resultIntent.putExtra("is_custom", true)
            finish()
        }

        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val entity = adapter.getItem(layoutManager.findFirstVisibleItemPosition())
                // The side bar is updated only when the topmost visible row is a header.
                if (entity is Letter) {
                    side_letter_bar.setCurLetter(entity.name)
                }
            }
        })
        side_letter_bar.setOnLetterChangedListener {
            val position = adapter.findLetterPosition(it)
            // A negative position means the adapter has no header for that letter, so the list
            // does not scroll.
            if (position >= 0) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val tBank = adapter.getItem(position)
            // Header rows are not TBank, so tapping them does nothing.
            if (tBank is TBank) {
                resultIntent.putExtra("t_bank", tBank)
                finish()
            }
        }
    }

    override fun finish() {
        // Every way of closing the screen, including back, reports RESULT_OK. The caller must
        // check the extras to tell a real pick from a plain exit.
        setResult(RESULT_OK, resultIntent)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the coroutine scope that loadData launches into, so building the list stops if
        // the screen is destroyed first.
        cancel()
    }

    companion object {
        @JvmStatic
        fun start(context: SupportActivity, position: Int) {
            val intent = Intent(context, BankListActivity::class.java)
            intent.putExtra("position", position)
            // Started for result with request code 0. The position extra is returned unchanged in
            // resultIntent.
            context.startActivityForResult(intent, 0)
        }
    }
}
