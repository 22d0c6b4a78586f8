/*
 * Builds a shareable card summarising a set of bills: the user's avatar and nickname, a bill
 * count, income, expense and surplus totals, and a list of the bills. The bills arrive either as a
 * parcelable array or as an ids string matched against the cached bills in StaticDataManager.
 * loadData fills the list in a coroutine and then sets the totals and the adapter from it. Each
 * share button passes a fixed index to share(). After the image permission check, share() tints
 * the card, hands it to ShareHelper, logs an analytics event and restores the skin background. The
 * lateinit views are assigned in initView and must be set before the listeners or loadData use
 * them.
 */
package com.drasatro.duck.feature.bill.multi

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.share.ShareHelper
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.appendDateLineItem
import com.drasatro.duck.util.ext.registerCalculation
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareBillsActivity : BaseActivity2() {
    lateinit var recyclerView: RecyclerView
    lateinit var tvBillCount: TextView
    lateinit var tvIncome: TextView
    lateinit var tvExpense: TextView
    lateinit var tvSurplus: TextView
    lateinit var shareView: View
    lateinit var ivAvatar: ImageView
    lateinit var tvNickname: TextView
    /**
     * Filled only by loadData, which reads both extras. An intent carrying both would append both
     * sets, and a bill found by both would be listed twice.
     */
    var bills: MutableList<Bill> = mutableListOf<Bill>()
    val dataManager = StaticDataManager.getInstance()


    override fun getLayoutId() = R.layout.activity_share_bills
    override fun initData() {}
    override fun initView() {
        recyclerView = findViewById(R.id.recycler_view)
        tvBillCount = findViewById(R.id.tv_bill_count)
        tvIncome = findViewById(R.id.tv_income)
        tvExpense = findViewById(R.id.tv_expense)
        tvSurplus = findViewById(R.id.tv_surplus)
        shareView = findViewById(R.id.cl_share)
        ivAvatar = findViewById(R.id.iv_avatar)
        tvNickname = findViewById(R.id.tv_nickname)
        viewCircles = arrayOf(
            findViewById(R.id.circle1),
            findViewById(R.id.circle2),
            findViewById(R.id.circle3),
            findViewById(R.id.circle4)
        )
    }

    /**
     * The indices passed here must match the branches in share()'s when: 0 to 4 are the social
     * targets and 5 saves to the gallery.
     */
    override fun initListener() {
        findViewById<View>(R.id.btn_wx).setOnClickListener {
            share(0)
        }
        findViewById<View>(R.id.btn_wx_moment).setOnClickListener {
            share(1)
        }
        findViewById<View>(R.id.btn_weibo).setOnClickListener {
            share(2)
        }
        findViewById<View>(R.id.btn_qq).setOnClickListener {
            share(3)
        }
        findViewById<View>(R.id.btn_qzone).setOnClickListener {
            share(4)
        }
        findViewById<View>(R.id.btn_save).setOnClickListener {
            share(5)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }

    /**
     * All the work runs inside the block given to checkImagePermission. An index outside 0 to 5
     * still tints and restores the card, but shares nothing and logs no event.
     */
    fun share(index: Int) {
        PermissionManager.checkImagePermission(this){
            // Tint the card for the snapshot, then restore the skin background afterwards
            shareView.background.tint(R.color.brown_E5C8A9.color())
            when (index) {
                0 -> {
                    ShareHelper.shareWeChat(shareView, this)
                    UMUtils.onEvent("choice_share_success", "微信")
                }
                1 -> {
                    ShareHelper.shareMoment(shareView, this)
                    UMUtils.onEvent("choice_share_success", "朋友圈")
                }
                2 -> {
                    ShareHelper.shareSina(shareView, this)
                    UMUtils.onEvent("choice_share_success", "微博")
                }
                3 -> {
                    ShareHelper.shareQQ(shareView, this)
                    UMUtils.onEvent("choice_share_success", "QQ")
                }
                4 -> {
                    ShareHelper.shareQZone(shareView, this)
                    UMUtils.onEvent("choice_share_success", "QQ空间")
                }
                5 -> {
                    ShareHelper.saveLocal(shareView, this)
                    UMUtils.onEvent("choice_share_success", "保存相册")
                }
            }
            shareView.background.tint(SkinManager.bgBase())
        }

    }

    override fun loadData() {
        val user = UserHelper.getInstance().user
        // The avatar is cropped to a circle before it is shown in ivAvatar.
        Glide.with(this).load(user.avatarUrl).apply(RequestOptions.circleCropTransform()).into(ivAvatar)
        tvNickname.text = user.nickname
        launch {
            withDefault {
                // A bill is kept when its localId occurs anywhere in the ids string, which is
                // matched as text rather than split into separate ids. If neither extra is present,
                // bills stays empty and the card shows a count of 0.
                intent.getParcelableArrayExtra("bills")?.filterIsInstance<Bill>()
                    ?.let { bills.addAll(it) }
                val ids = intent.getStringExtra("ids")
                ids?.let { ids ->
                    dataManager.bills.forEach {
                        if (ids.contains(it.localId)){
                            bills.add(it)
                        }
                    }
                }
            }

            // The count is taken after the loading block has filled bills, so three bills give "-
            // 3笔账单 -".
            tvBillCount.text = "- ${bills.size}笔账单 -"
            // The expense callback computes surplus from whatever income holds when it runs, so
            // surplus is right only if the income callback has already fired. For example, income
            // 500.0 and expense 120.5 give 379.5 through sub.
            var income = 0.0
            bills.registerCalculation({
                income = it
                tvIncome.text = it.string()
            }, {
                tvExpense.text = it.string()
                tvSurplus.text = income.sub(it).string()
            })
            // The display list is built from bills on Dispatchers.Default, and a mutable copy of
            // it goes to the adapter.
            val dataList = withContext(Dispatchers.Default) {
                bills.appendDateLineItem()
            }
            val adapter = BillRVAdapter(dataList.toMutableList(), 3).canClick(false)
            recyclerView.adapter = adapter
        }
    }

    companion object {

        const val TAG = "ShareBillsActivity"

        /**
         * If context is null, the intent is built but nothing is started. loadData reads the array
         * back with getParcelableArrayExtra and keeps only Bill elements.
         */
        @JvmStatic
        fun start(context: Context?, bills: Array<Bill>) {
            val intent = Intent(context, ShareBillsActivity::class.java)
            intent.putExtra("bills", bills)
            context?.startActivity(intent)
        }

        /**
         * The ids string is matched by substring in loadData, so "12,34" also selects bills whose
         * localId is "2" or "3"; if context is null, nothing is started.
         */
        @JvmStatic
        fun start(context: Context?, billIds: String) {
            val intent = Intent(context, ShareBillsActivity::class.java)
            intent.putExtra("ids", billIds)
            context?.startActivity(intent)
        }
    }

    lateinit var viewCircles : Array<View>


}
