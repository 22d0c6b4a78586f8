/*
 * Shows one wish's saving plan: the wish is found by the "id" extra in WishDataManager's in-memory
 * list and its plan is parsed. The screen then fills a punch-record list, a progress bar, counters
 * and two money-box views that drop coins for the saved amount. initView sets up the adapter
 * footers and the accelerometer, and initData resolves wishBean and planBean, finishing the screen
 * if either is missing. loadData builds the list and totals on a background dispatcher, updates
 * the views on the main thread, then runs refreshInto and recomputes the bottom sheet's peek
 * height. Wish-part dispatch events re-run loadData, delete actions write through the DB helpers
 * and dispatch a refresh, and while resumed the accelerometer pushes the coins in both boxes.
 */
package com.drasatro.duck.feature.wish

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.data.model.WishPlanBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.WishDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.helper.db.WishPartDBHelper
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.ScreenUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.getDay
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getPartList
import com.drasatro.duck.util.ext.getType
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.load
import com.drasatro.duck.util.ext.parsePlanBean
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.android.synthetic.main.activity_wish_part_list2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WishActivity : BaseActivity2(), SensorEventListener {

    companion object {
        /**
         * Puts the wish id and the auto-jump flag into the intent, under the keys that id and
         * isAutoJump read back lazily.
         */
        @JvmStatic
        fun start(context: Context, entityId: String, isAutoJump: Boolean = false) {
            val intent = Intent(context, WishActivity::class.java)
            intent.putExtra("id", entityId)
            intent.putExtra("is_auto_jump", isAutoJump)
            context.startActivity(intent)
        }
    }

    /**
     * Can be null if the extra is absent; no wish then matches, and initData finishes the
     * activity.
     */
    val id by lazy { intent.getStringExtra("id") }

    /**
     * Only suppresses the two analytics events sent in initData.
     */
    val isAutoJump by lazy { intent.getBooleanExtra("is_auto_jump", false) }

    val adapter by lazy { WishPartRVAdapter() }

    var jigsawMap: Map<Int, Rect> = LinkedHashMap()

    val wishManager = WishDataManager.getInstance()

    var sensorManager: SensorManager? = null
    var defaultSensor: Sensor? = null

    /**
     * Footer shown only when the displayed list is empty; loadData picks tvEmpty's text.
     */
    lateinit var emptyView: View
    lateinit var tvEmpty: TextView
    /**
     * Set by loadData when the plan has exactly one more part than there are punch records, e.g.
     * 10 parts and 9 records; the punch dialogs receive it.
     */
    var isLastPart: Boolean = false

    /**
     * Must be set by initData before loadData, refreshInto or any listener reads it; onEvent may
     * replace it with a fresher copy.
     */
    lateinit var wishBean: WishBean

    lateinit var planBean: WishPlanBean
    /**
     * Cached by initData for loadData; refreshInto reads the type again from wishBean.
     */
    var type = 0
    override fun getLayoutId() = R.layout.activity_wish_part_list2

    override fun isRegisterEventBus(): Boolean = true

    override fun initView() {
        // Either value may be null, for example on a device with no accelerometer, so every later
        // use goes through ?.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        defaultSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // Inflated against recycler_view without attaching, so the footer gets list layout params;
        // it is added before the bottom spacer, so it sits above it.
        emptyView =
            LayoutInflater.from(this).inflate(R.layout.item_wish_empty_part, recycler_view, false)
        tvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty)
        adapter.addFooterView(emptyView)
        adapter.addFooterView(
            LayoutInflater.from(this).inflate(
                R.layout.item_footer_space_bottom_50,
                recycler_view, false
            )
        )
        recycler_view.adapter = adapter

        // Single-stop maps at 1f give the progress bar one theme colour for its fill and one for
        // its track.
        val map = mapOf(1f to SkinManager.colorThemeLight())
        val backgroundMap = mapOf(1f to SkinManager.bgOnBodyBase1())

        line_progress.setBackgroundColors(backgroundMap)
        line_progress.setProgressColors(map)
    }


    /**
     * Reacts only to wish-data dispatches carrying FLAG_DISPATCH_WISH_PART. If the wish is no
     * longer in the list, the old wishBean stays and nothing reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_DISPATCH_WISH_DATA -> {
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_WISH_PART)) {
                    val bean = wishManager.wishList.find { it.localId == id }
                    if (bean != null) {
                        wishBean = bean
                        loadData()
                    }
                }
            }
        }
    }

    override fun initData() {
        // Both lookups finish the activity and return early, so later code can rely on wishBean
        // and planBean being set.
        val bean = wishManager.wishList.find { it.localId == id }
        if (bean == null) {
            finish()
            return
        }
        wishBean = bean
        val planBean = wishBean.parsePlanBean()
        if (planBean == null) {
            finish()
            return
        }
        this.planBean = planBean
        type = wishBean.getType()
        if (!isAutoJump) {
            UMUtils.onEvent("plan_visit", UMUtils.getIsVIPValue())
            UMUtils.onEvent("plan_visit_type", UMUtils.getWishType(type))
        }

        tv_title.text = wishBean.name
        ll_selected.isSelected = true
        // planBean.box must be a key of boxMap, or the !! throws.
        iv_money_box.setImageResource(MoneyBoxHelper.boxMap[planBean.box]!!)

        // Both boxes get the same outline; addCoins splits the coins between them.
        money_box.setLines(MoneyBoxHelper.getMoneyBox(planBean.box))
        money_box2.setLines(MoneyBoxHelper.getMoneyBox(planBean.box))

        // Writes shared state on WishCalcHelper that other code can read.
        WishCalcHelper.planAmount = wishBean.amount

        // The same source value 21 is passed to VIPIntroSingleActivity.start in the listeners.
        float_freeze_panel.payFrom = 21
        float_freeze_panel.gone(!wishBean.isFreeze)
    }

    /**
     * Peek height is the screen height minus the box bottom's y, a 20dp margin, the nav bar and
     * 60dp when fl_bottom is visible. E.g. screen 2000px, y 1200, 20dp = 60px, nav 130, fl_bottom
     * visible at 180px gives 2000 − 1570 = 430.
     */
    fun reloadPeekHeight() {
        val bottomSheetBehavior =
            BottomSheetBehavior.from<View>(cl_bottom_sheet)

        val location = IntArray(2)
        view_box_bottom.getLocationOnScreen(location)
        TLog.e(
            "logcat",
            "cl_box.height：${location[1]} -- ${fl_bottom.visibility == View.VISIBLE}" +
                "  --- ${ScreenUtils.getScreenHeight()}"
        )

        // Falls back to 1px when no navigation bar is visible.
        val navHeight = when {
            BarUtils.isNavBarVisible(this) -> BarUtils.getNavBarHeight()
            else -> 1
        }
        bottomSheetBehavior.peekHeight = ScreenUtils.getScreenHeight() - (
            location[1] +
                20.dp + navHeight +
                (if (fl_bottom.visibility == View.VISIBLE) 60.dp else 0)
            )
    }

    /**
     * The locals below are written inside withContext and read only after it returns, so the
     * main-thread updates see the finished totals.
     */
    override fun loadData() {
        launch {
            var partAmount = 0.0
            var isPlanOk = false
            var punchedSize = 0
            var allSize = 0
            var partSize = 0
            val partBeans = withContext(Dispatchers.Default) {
                val partList = wishManager.wishPartMap.get(wishBean.localId)?.toMutableList()
                    ?: mutableListOf()
                // partAmount is the sum of all recorded punch amounts for this wish.
                partList.forEach { partAmount += it.amount }
                // Marking punched records as type 1 lets the unselected branch's filter drop them,
                // keeping entries whose type is still 0.
                partList.forEach { it.type = 1 }
                val partSuccessList = planBean.getPartList(wishBean)
                // For example, a plan of 5 parts with 4 records gives 5 − 4 = 1, so isLastPart is
                // true.
                isLastPart = partSuccessList.size - partList.size == 1
                // A type 1 plan is done once the saved amount reaches the target. Other plans are
                // done when every plan part has a record and the plan is not empty.
                isPlanOk = if (type == 1) {
                    wishBean.saveAmount >= wishBean.amount
                } else {
                    partSuccessList.size == partList.size && partSuccessList.isNotEmpty()
                }
                partSize = partSuccessList.size
                // When the plan yields no parts, the denominator falls back to the record count,
                // so the ratio reads n/n.
                allSize = if (partSuccessList.isEmpty()) partList.size else partSuccessList.size
                punchedSize = partList.size
                // Selected shows the full merged list; unselected keeps only the entries left at
                // type 0.
                if (ll_selected.isSelected) partSuccessList.load(partList)
                else partSuccessList.load(partList).filter { it.type == 0 }.toMutableList()
            }
            iv_plan_ok.invisible(!isPlanOk)
            wish_success.invisible(!isPlanOk)

            // Coins are added only on the first load; later reloads leave the boxes as they are,
            // and punches add coins through their callbacks.
            if (isFirst) {
                addCoins(partAmount)
                isFirst = false
            }
            // With a target, progress follows money, e.g. 250 of 1000 gives 25. Without one it
            // follows counts, e.g. 3 of 12 gives 25. With neither it is 0.
            line_progress.setProgress(
                when {
                    wishBean.amount > 0.0 -> ((partAmount / wishBean.amount) * 100).toInt()
                    allSize > 0 -> punchedSize * 100 / allSize
                    else -> 0
                }
            )
            tv_amount.text = partAmount.string()
            tv_part_ratio.text = "$punchedSize/$allSize"

            adapter.hasImg = !wishBean.fileName.isNullOrEmpty() && type != 7 && type != 1

            adapter.setNewInstance(partBeans)

            // The text reads "no punch records" when the plan has no parts, and "no uncollected
            // fragments" otherwise.
            tvEmpty.text = if (partSize == 0) {
                "无打卡记录"
            } else {
                "无未收集碎片"
            }
            emptyView.gone(!partBeans.isNullOrEmpty())

            refreshInto()

            // The short delay lets the visibility changes from refreshInto lay out before
            // reloadPeekHeight reads on-screen positions.
            delay(20)
            reloadPeekHeight()
        }
    }

    /**
     * 按金额往存钱罐中添加硬币
     */
    fun addCoins(partAmount: Double) {
        // Any positive amount collapses the sheet so the boxes are in view.
        if (partAmount > 0.0) {
            val bottomSheetBehavior = BottomSheetBehavior.from<View>(cl_bottom_sheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        // Coin kinds below 4 go to money_box and the rest to money_box2; e.g. keys 1–6 split into
        // {1,2,3} and {4,5,6} with their counts.
        val balls = MoneyBoxHelper.getMoneyCoinMap(partAmount)
        val balls1 = mutableMapOf<Int, Int>()
        val balls2 = mutableMapOf<Int, Int>()
        balls.forEach {
            if (it.key < 4) {
                balls1[it.key] = it.value
            } else {
                balls2[it.key] = it.value
            }
        }
        money_box.addBalls(balls1)
        money_box2.addBalls(balls2)
    }

    var isFirst = true

    /**
     * Dates are compared as the first 8 characters of strings, so endDate and curTime must share a
     * fixed-width, lexically ordered prefix. Overall, the countdown shows only when there is an
     * end date that has not passed, and the target is 0 or positive with freq 0; startDate must
     * then be non-null.
     */
    fun refreshCountDown() {
        val endDate = planBean.endDate
        val curDate = curTime()
        if (endDate.isNullOrEmpty() ||
            !((wishBean.amount > 0 && planBean.freq == 0) || wishBean.amount == 0.0 ||
                endDate.substring(0, 8) < curDate.substring(
                    0,
                    8
                ))
        ) {
            ll_count_down.gone(true)
        } else {
            ll_count_down.gone(false)
            tv_count_down.text = dayCount(planBean.startDate!!, endDate).toString()
        }
        // The ended-date row is visible only when the end date is strictly before today.
        ll_ended_date.gone(
            endDate.isNullOrEmpty() || endDate.substring(0, 8) >= curDate.substring(
                0,
                8
            )
        )
        // A past end date overrides the earlier branch, hiding the countdown and showing the
        // formatted end date.
        if (!endDate.isNullOrEmpty() && endDate.substring(0, 8) < curDate.substring(0, 8)) {
            ll_count_down.gone(true)
            tv_ended_date.text =
                "${endDate.getYear()}年${endDate.getMonth()}月${endDate.getDay()}日 结束"
        }
    }

    /**
     * A target of 0 hides the "/ total" label.
     */
    fun refreshAmount() {
        if (wishBean.amount == 0.0) {
            tv_amount_total.gone(true)
        } else {
            tv_amount_total.gone(false)
            tv_amount_total.text = "/ ${wishBean.amount.string()}"
        }
    }

    /**
     * All three rows are hidden first, then re-shown by type; any type not listed keeps all three
     * hidden. The local type shadows the field.
     */
    fun refreshInto() {
        val type = wishBean.getType()
        TLog.e("logcat", "wishpart#type:$type")
        line_progress.gone(true)
        ll_filter.gone(true)
        fl_bottom.gone(true)
        when (type) {
            1 -> {
                fl_bottom.gone(false)
                line_progress.gone(false)
            }

            2 -> {
                ll_filter.gone(false)
                line_progress.gone(false)
            }

            3 -> {
                ll_filter.gone(false)
                line_progress.gone(false)
            }

            4 -> {
                ll_filter.gone(false)
                line_progress.gone(false)
            }

            5 -> {
                ll_filter.gone(false)
                line_progress.gone(false)
            }

            6 -> {
                ll_filter.gone(false)
                line_progress.gone(false)
            }

            7 -> {
                fl_bottom.gone(false)
            }

            8 -> {
                ll_filter.gone(false)
            }

            9 -> {
                ll_filter.gone(false)
            }

            10 -> {
                ll_filter.gone(false)
            }
        }
        refreshCountDown()
        refreshAmount()
    }

    override fun initListener() {
        // Toggles between the full list and only uncollected entries, then reloads.
        ll_selected.setOnClickListener {
            ll_selected.isSelected = !ll_selected.isSelected
            iv_selected.setImageResource(
                if (ll_selected.isSelected)
                    R.drawable.ic_calendar_show_selected
                else
                    R.drawable.shape_border_yellow_1dp
            )
            iv_selected.drawable.tint(SkinManager.colorThemeLight())

            loadData()
        }
        iv_delete.setOnClickListener {
            // Choice 0 keeps the wish but overwrites its plan JSON; choice 1 deletes the wish.
            // Both confirm first, delete its punch records, drop it from both jigsaw maps,
            // dispatch with both flags, and finish.
            AppDialog.showMultiChoiceDialog(
                this,
                choices = arrayOf("仅删除存钱计划", "删除心愿")
            ) {
                when (it) {
                    0 -> {
                        AppDialog.showMessageDialog(
                            this,
                            _gravity = Gravity.BOTTOM,
                            _title = "删除存钱计划",
                            _message = "确认删除存钱计划吗？",
                            _ok = "删除",
                            _no = "取消"
                        ) {
                            wishBean.storagePlanJson = ""
                            WishDBHelper.save(wishBean)
                            UMUtils.onEvent("plan_delete", "删除存钱计划")

                            WishPartDBHelper.deleteByWish(wishBean.localId)
                            WishDataManager.getInstance().wishJigsawMap.remove(wishBean.localId)
                            WishDataManager.getInstance().wishJigsawMap2.remove(wishBean.localId)
                            WishDataManager.getInstance().dispatchData(
                                0.addFlags(
                                    Event.FLAG_DISPATCH_WISH,
                                    Event.FLAG_DISPATCH_WISH_PART
                                )
                            )
                            finish()
                        }
                    }
                    1 -> {
                        AppDialog.showMessageDialog(
                            this,
                            _gravity = Gravity.BOTTOM,
                            _title = "删除心愿",
                            _message = "确认删除心愿吗？存钱计划也会被一并删除",
                            _ok = "删除",
                            _no = "取消"
                        ) {
                            WishDBHelper.delete(wishBean)
                            UMUtils.onEvent("plan_delete", "删除心愿")

                            WishPartDBHelper.deleteByWish(wishBean.localId)
                            WishDataManager.getInstance().wishJigsawMap.remove(wishBean.localId)
                            WishDataManager.getInstance().wishJigsawMap2.remove(wishBean.localId)
                            WishDataManager.getInstance().dispatchData(
                                0.addFlags(
                                    Event.FLAG_DISPATCH_WISH,
                                    Event.FLAG_DISPATCH_WISH_PART
                                )
                            )
                            finish()
                        }
                    }
                }
            }
        }
        tv_punch.setOnClickListener {
            // A frozen wish opens the VIP page instead of punching.
            if (wishBean.isFreeze) {
                // 跳转会员页
                VIPIntroSingleActivity.start(this, 21)
                return@setOnClickListener
            }
            // The cap checks the adapter's current list size.
            if (adapter.data.size >= 9999) {
                AppDialog.showAlertDialog(
                    this,
                    _title = "打卡数量上限",
                    _message = "抱歉，您的打卡总数达到上限，请删除再添加。",
                    _ok = "我知道了"
                )
                return@setOnClickListener
            }
            // Creates a new record from the dialog's date, stored via utc, and amount, attached to
            // this wish.
            WishDialog.showInputAmount(
                this,
                curTime()
            ) { date, amount ->
                val part = WishPartBean()
                part.amount = amount
                part.dateTime = utc(date)
                part.localWishId = wishBean.localId

                WishDialog.showPunchDialog(
                    this,
                    part,
                    wishBean,
                    isLastPart || (wishBean.getType() == 1 && wishBean.saveAmount + part.amount >= wishBean.amount)
                ) {
                    // Coins for the punched amount are added on top of those already in the boxes.
                    addCoins(it)
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (wishBean.isFreeze) {
                // 跳转会员页
                VIPIntroSingleActivity.start(this, 21)
                return@setOnItemClickListener
            }
            val partBean = adapter.getItem(position)

            // A plan entry that already has an amount opens the punch dialog directly. A
            // zero-amount entry first asks for an amount with no preset date, then stamps it with
            // the current UTC time.
            if (partBean.amount != 0.0) {
                WishDialog.showPunchDialog(
                    this,
                    partBean,
                    wishBean,
                    isLastPart
                ) {
                    addCoins(it)
                }
            } else {
                WishDialog.showInputAmount(this, null) { _, amount ->
                    partBean.amount = amount
                    partBean.dateTime = curUTCTime()

                    WishDialog.showPunchDialog(
                        this,
                        partBean,
                        wishBean,
                        isLastPart
                    ) {
                        addCoins(it)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering in onResume and unregistering in onPause means coins react to tilt only
        // while the screen is in front.
        defaultSensor?.let {
            sensorManager?.registerListener(
                this,
                it,
                // 传感器事件的传递频率
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.let { sm ->
            defaultSensor?.let {
                // unregisterListener(this) removes this listener from every sensor it was
                // registered on.
                sm.unregisterListener(this)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    /**
     * X is negated and Y kept, both scaled by 0.1, and the same impulse goes to both boxes so
     * their coins move together.
     */
    override fun onSensorChanged(event: SensorEvent) {
        // 判断传感器的类型
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val sensorX = event.values[0]
            val sensorY = event.values[1]

            money_box.applyLinearImpulse(-sensorX * 0.1f, sensorY * 0.1f)
            money_box2.applyLinearImpulse(-sensorX * 0.1f, sensorY * 0.1f)
        }
    }
}
