/*
 * Keeps one shared in-memory copy of the current user's wishes, their saved parts, unlocked
 * fragment indices, cover bitmaps and puzzle-piece rectangles, all keyed by the wish's localId.
 * init and dispatchData fill it from the database and then post a TYPE_DISPATCH_WISH_DATA event so
 * listeners can redraw. reloadWish must run before reloadWishPart, because the part pass writes
 * saveAmount and btnStatus onto the bean objects that reloadWish has just loaded. Cover images
 * load through Glide, trying a local path first and the network second, and each successful load
 * rebuilds that wish's piece rectangles through generatePartRect.
 */
package com.drasatro.duck.feature.wish

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.App
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.wish.jigsaw.JigsawView
import com.drasatro.duck.feature.wish.jigsaw.JigsawView2
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.helper.db.WishPartDBHelper
import com.drasatro.duck.manager.WishSyncManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getPartList
import com.drasatro.duck.util.ext.getType
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.parsePlanBean
import com.drasatro.duck.util.ext.post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.sqrt

/**
 * Shared wish state; the bitmap, rectangle and unlock maps are keyed by WishBean.localId, and each
 * rectangle map goes from piece number (1-based) to its Rect.
 */
class WishDataManager {


    // 所有心愿数据
    var wishList = mutableListOf<WishBean>()

    // 所有碎片数据
    var wishPartMap: Map<String, List<WishPartBean>> = emptyMap()

    // 有储蓄计划的心愿数
    var hasPlanCount = 0

    // 所有心愿对应的bitmap
    var wishBitmap = mutableMapOf<String, Bitmap>()

    // 已加载图片对应的 文件名+储蓄计划，用于判断是否需要重新加载
    var wishFileName = mutableMapOf<String, String>()

    // 所有心愿对应的碎片区域   JigsawView
    var wishJigsawMap: MutableMap<String, MutableMap<Int, Rect>> = mutableMapOf<String, MutableMap<Int, Rect>>()

    // 所有心愿对应的碎片区域   JigsawView2
    var wishJigsawMap2: MutableMap<String, MutableMap<Int, Rect>> = mutableMapOf<String, MutableMap<Int, Rect>>()

    // 某个心愿已解锁的碎片编号
    var wishUnlockMap = mutableMapOf<String, MutableSet<Int>>()

    companion object {
        @Volatile
        private var instance: WishDataManager? = null

        // Double-checked locking: the @Volatile field plus the second null check inside
        // synchronized mean only one instance is created, even if several threads race on the
        // first call.
        fun getInstance(): WishDataManager =
            instance ?: synchronized(this) {
                instance ?: WishDataManager().also { instance = it }
            }
    }

    /**
     * Loads wishes before parts on the Default dispatcher, then posts one event with both flags
     * set; an exception is logged and no event is posted.
     */
    fun init() = GlobalScope.launch(Dispatchers.Default) {
        try {
            reloadWish()
            reloadWishPart()
            val flag = addFlags(0, Event.FLAG_DISPATCH_WISH, Event.FLAG_DISPATCH_WISH_PART)
            post(Event(Event.TYPE_DISPATCH_WISH_DATA, 0, flag, null))
        } catch (e: Exception) {
            TLog.e("logcat", "心愿数据加载异常:${e.localizedMessage}")
        }
    }

    /**
     * Shares the instance monitor with reloadWishPart, so the two never run at the same time. The
     * Glide callbacks below run later, outside this lock.
     */
    @Synchronized
    fun reloadWish() {
        wishList = WishDBHelper.queryByUser()
        // Example of the freeze rule: limit 2, non-VIP, plan wishes created at 10, 20 and 30 gives
        // freezeTime 20. Any wish created after 20 is frozen, with or without a plan. This code
        // only ever sets freeze to true.
        val planLimitCount = UserHelper.getInstance().user.planLimitCount
        val planList = wishList.filter {
            !TextUtils.isEmpty(it.storagePlanJson)
        }
        // 非VIP超出储蓄计划上限时，取允许范围内最后一个计划的创建时间，之后创建的心愿被冻结
        val freezeTime = if (!VIPHelper.isVIP() && planList.size > planLimitCount && planLimitCount > 0) {
            val ls = planList.sortedBy { it.createDate }
            ls[planLimitCount - 1].createDate
        } else null
        hasPlanCount = 0
        // Each wish adds 1 to index exactly once, either right away or in its final Glide
        // callback. Only a callback that brings index up to wishList.size posts the refresh event.
        var index = 0
        wishList.forEach { wishBean ->
            if (freezeTime != null) {
                if (wishBean.createDate > freezeTime) {
                    wishBean.freeze = true
                }
            }
            if (!TextUtils.isEmpty(wishBean.storagePlanJson)) {
                hasPlanCount++
            }

            // Loads the cover only when it is missing or its cached key has changed. The key
            // includes storagePlanJson because a new plan can change the piece count, so the
            // rectangles must be rebuilt even when the file is the same.
            if (!TextUtils.isEmpty(wishBean.fileName) && (wishBitmap[wishBean.localId] == null
                        || wishBean.fileName + wishBean.storagePlanJson != wishFileName[wishBean.localId])
            ) {
                // A name containing "/" is used as a full path; a bare name is looked up under
                // Constants.PATH_IMAGE.
                var url = if (wishBean.fileName!!.contains("/"))
                    wishBean.fileName!!
                else
                    Constants.PATH_IMAGE + wishBean.fileName!!
                // Network fallback used only if the local load fails: the user's imageDomain, then
                // "/", then the file name.
                val netUrl = UserHelper.getInstance().user.imageDomain + "/" + wishBean.fileName!!
                Glide.with(App.getContext())
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            wishBitmap[wishBean.localId] = resource
                            wishFileName[wishBean.localId] = wishBean.fileName + wishBean.storagePlanJson
                            // Builds the rectangles only after the bitmap arrives, so a wish with
                            // no loaded image gets no rectangles from this path.
                            generatePartRect(wishBean)
                            index++
                            if (index == wishList.size) {
                                val flag = addFlags(
                                    0,
                                    Event.FLAG_DISPATCH_WISH,
                                    Event.FLAG_DISPATCH_WISH_PART
                                )
                                post(Event(Event.TYPE_DISPATCH_WISH_DATA, 0, flag, null))
                            }
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            Glide.with(App.getContext())
                                .asBitmap()
                                .load(netUrl)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        wishBitmap[wishBean.localId] = resource
                                        wishFileName[wishBean.localId] = wishBean.fileName + wishBean.storagePlanJson
                                        generatePartRect(wishBean)
                                        index++
                                        if (index == wishList.size) {
                                            val flag = addFlags(
                                                0,
                                                Event.FLAG_DISPATCH_WISH,
                                                Event.FLAG_DISPATCH_WISH_PART
                                            )
                                            post(Event(Event.TYPE_DISPATCH_WISH_DATA, 0, flag, null))
                                        }
                                    }

                                    // Both sources failed: no bitmap is stored, but the wish is
                                    // still counted so the event can still fire.
                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        index++
                                        if (index == wishList.size) {
                                            val flag = addFlags(
                                                0,
                                                Event.FLAG_DISPATCH_WISH,
                                                Event.FLAG_DISPATCH_WISH_PART
                                            )
                                            post(Event(Event.TYPE_DISPATCH_WISH_DATA, 0, flag, null))
                                        }
                                    }
                                })
                        }
                    })
            } else if (TextUtils.isEmpty(wishBean.fileName)) {
                // The wish no longer has an image, so its cached bitmap and key are dropped; a
                // later image will then load again.
                wishBitmap.remove(wishBean.localId)
                wishFileName.remove(wishBean.localId)
                index++
            } else {
                // The cached bitmap is still current, so nothing is loaded.
                index++
            }
        }
    }

    @Synchronized
    fun reloadWishPart() {
        // Groups every part row by the id of the wish it belongs to.
        wishPartMap = WishPartDBHelper.queryByUser().groupBy { it.localWishId }

        // Resets saveAmount first, so a wish with no part rows ends up with 0 instead of an old
        // total.
        wishList.forEach { wish ->
            wish.saveAmount = 0.0
        }

        // Duplicate fragmentIndex values collapse in the set, while saveAmount below sums every
        // row.
        wishUnlockMap.clear()
        wishPartMap.forEach { (wishId, partList) ->
            // 记录已解锁碎片
            wishUnlockMap[wishId] = partList.map { it.fragmentIndex }.toMutableSet()

            // 记录已存金额
            wishList.find { wishId == it.localId }?.saveAmount = partList.sumOf { it.amount }
        }

        // btnStatus values set here: 0 (no plan, status 0), 1 (status other than 0 without a plan,
        // or status 1 with a plan), 4 (expired), 3 (can complete), 2 (saving). If the plan cannot
        // be parsed, the value is left as it was.
        wishList.forEach { wish ->

            if (TextUtils.isEmpty(wish.storagePlanJson)) {
                if (wish.status == 0) {
                    wish.btnStatus = 0 // 正常
                } else {
                    wish.btnStatus = 1 // 异常
                }
            } else {
                if (wish.status == 1) {  // 已完成
                    wish.btnStatus = 1
                } else {

                    val plan = wish.parsePlanBean()
                    if (plan != null) {
                        // Compares the first 8 characters as strings, so the order is correct only
                        // if both values are same-width, zero-padded date prefixes.
                        if (plan.endDate!!.substring(0, 8) < curTime().substring(0, 8)
                            && wish.saveAmount < wish.amount
                        ) {
                            // 日期失效 + 未完成    --> 失效
                            wish.btnStatus = 4
                            // Skips the completion check for this wish only; the forEach goes on
                            // to the next one.
                            return@forEach
                        }
                        // 是否有可解锁的拼图碎片
                        val partSize = wish.parsePlanBean()?.let { it.getPartList(wish) }?.size ?: 0
                        // This counts part rows, not distinct indices. Example: 9 planned pieces
                        // and 9 rows gives btnStatus 3, as does a wish with getType() 1 whose
                        // saveAmount has reached its amount.
                        val partMap = wishPartMap[wish.localId]
                        if ((partSize > 0 && partMap?.size == partSize) // 已解锁所有碎片
                            || ((wish.getType() == 1) && wish.saveAmount >= wish.amount) // 金额达到目标值
                        ) {
                            // 可完成
                            wish.btnStatus = 3
                        } else {
                            // 储蓄中
                            wish.btnStatus = 2
                        }
                    }
                }
            }
        }
    }


    /**
     * A flag of 0 checks both tables; otherwise only the tables whose bits are set are checked. A
     * table is reloaded only when its stored MD5 differs from the current one.
     */
    fun dispatchData(flag: Int = 0) {
        GlobalScope.launch {
            var eventFlag = 0

            // When a table changed, stores the new MD5, adds its flag to eventFlag and calls
            // WishSyncManager.put().
            fun setMd5(key: String, md5: String, type: Int): Boolean {
                var isChanged = false
                if (type == 0 || (md5 != MMKVUtil.get(key, ""))) {
                    MMKVUtil.put(key, md5)
                    eventFlag = addFlags(eventFlag, type)
                    WishSyncManager.put()
                    isChanged = true
                }
                return isChanged
            }

            var reloadWish = 0
            if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_WISH)) {
                val md5 = WishDBHelper.getMD5()
                if (setMd5("table_wish_md5", md5, Event.FLAG_DISPATCH_WISH)) {
                    reloadWish()
                    reloadWish = 1
                }
            }
            // Parts are also reloaded whenever wishes were reloaded, because reloadWish replaces
            // wishList with fresh beans that have no saveAmount or btnStatus yet. In that case, an
            // unchanged part table does not add its flag to the event.
            if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_WISH_PART) || reloadWish != 0) {
                val md5 = WishPartDBHelper.getMD5()
                if (setMd5("table_wish_part_md5", md5, Event.FLAG_DISPATCH_WISH_PART) || reloadWish != 0) {
                    reloadWishPart()
                }
            }

            // The lowest three bits of the caller's flag are passed on in the posted event along
            // with the changed-table bits.
            val type = flag and 7
            // Nothing changed, so no sync is started and no event is posted.
            if (eventFlag != 0) {
                WishSyncManager.start()
                post(Event(Event.TYPE_DISPATCH_WISH_DATA, 0, addFlags(eventFlag, type), null))
            }
        }
    }

    /**
     * Resets only the wish list and the part groups; bitmaps, cache keys, rectangles, unlock sets
     * and hasPlanCount keep their values.
     */
    fun clear() {
        wishList = mutableListOf()
        wishPartMap = emptyMap()
    }

    /**
     * Splits each target area into totalNum pieces laid out column by column. Each column holds
     * horizontal rows, and any leftover pieces share the last column, dividing its full height.
     * The same layout is built twice: once for JigsawView.destRect and once for JigsawView2.dest.
     */
    fun generatePartRect(wishBean: WishBean) {
        val planBean = wishBean.parsePlanBean()
        if (planBean != null) {
            val partList = planBean.getPartList(wishBean)
            if (partList != null) {
                val totalNum = partList.size // 碎片的数量
                // curMap is read only for the log line below.
                val curMap = wishJigsawMap[wishBean.localId]
                TLog.e("logcat", "generatePartRect  ${wishBean.name}  -- $curMap")

                val partMap = mutableMapOf<Int, Rect>()
                val partMap2 = mutableMapOf<Int, Rect>()

                // 横线数量
                var horizontal = sqrt(totalNum.toDouble())
                // 竖线数量
                var vertical = horizontal
                // 最后一行是否要特殊处理
                var isLastRowSPE = false
                // 最后一列是否要特殊处理
                var isLastColumnSPE = false
                // A perfect square such as 9 gives a 3x3 grid.
                if (isNumeric(horizontal)) {
                    horizontal = Math.floor(horizontal)
                    vertical = horizontal
                } else {
                    // Example, 10 pieces: sqrt is about 3.16 and the fraction is below 0.5, so 3
                    // rows and 4 columns; the first 3 columns take 9 pieces and the last column
                    // takes the remaining 1.
                    if (horizontal % 1 < 0.5) {
                        horizontal = Math.floor(horizontal)
                        vertical = horizontal + 1
                        isLastColumnSPE = true //最后一列特殊处理
                    } else {
                        // Example, 8 pieces: sqrt is about 2.83, so 3 rows and 3 columns; the
                        // first 2 columns take 6 pieces and the last column takes 2, each half the
                        // height. Despite the flag's name, the leftovers still go into the last
                        // column.
                        horizontal = Math.floor(horizontal) + 1
                        vertical = horizontal
                        isLastRowSPE = true //最后一行特殊处理
                    }
                }


                Log.e(
                    "JigsawView",
                    "$totalNum\t-->\t横线数量：$horizontal\t竖线数量：$vertical\t${if (isLastColumnSPE) "最后一列特殊处理" else if (isLastRowSPE) "最后一行特殊处理" else ""}"
                )


                // 每个块的高度
                val length =
                    JigsawView.destRect.height() / horizontal
                val length2 = JigsawView.destRect.width() / vertical
                val length3 = JigsawView2.dest.height() / horizontal
                val length4 = JigsawView2.dest.width() / vertical

                val num = vertical.toInt(); //注意是int，不能是小数，否则会丢失精度
                var k = 0
                // When there are leftovers, the last column is skipped here and filled below. k
                // numbers pieces from 1, top to bottom and then left to right. With 0 pieces, no
                // rectangles are made and empty maps are stored.
                for (j in 0 until (num - if (isLastRowSPE || isLastColumnSPE) 1 else 0)) {
                    val ppx2 = j * length2
                    val ppx4 = j * length4
                    for (i in 0 until horizontal.toInt()) {
                        val ppy = i * length
                        k++
                        partMap[k] = Rect(ppx2.toInt(), ppy.toInt(), (ppx2 + length2).toInt(), (ppy + length).toInt())
                        val ppy2 = i * length3
                        partMap2[k] = Rect(ppx4.toInt(), ppy2.toInt(), (ppx4 + length4).toInt(), (ppy2 + length3).toInt())
                    }
                }

                if (isLastRowSPE || isLastColumnSPE) {
                    // The leftover count is the total minus the pieces in the full columns, e.g.
                    // 10 - 3*3 = 1.
                    val leftover = totalNum - (horizontal * (vertical - 1))
                    val length5 = JigsawView.destRect.height() / leftover
                    val length6 = JigsawView2.dest.height() / leftover
                    Log.e("JigsawView", "cccc:$leftover")
                    // Each leftover piece spans the last column's width and ends exactly at the
                    // right edge, so the grid reaches the full width. k carries on from the full
                    // columns.
                    for (m in 0 until leftover.toInt()) {
                        val ppy3 = m * length5
                        val ppy4 = m * length6
                        Log.e("JigsawView", "特殊行的y:$ppy3")
                        k++
                        partMap[k] = Rect(
                            (JigsawView.destRect.width() - length2).toInt(),
                            ppy3.toInt(),
                            JigsawView.destRect.width(),
                            (ppy3 + length5).toInt()
                        )
                        partMap2[k] = Rect(
                            (JigsawView2.dest.width() - length4).toInt(),
                            ppy4.toInt(),
                            JigsawView2.dest.width(),
                            (ppy4 + length6).toInt()
                        )
                    }
                }

                // Replaces the wish's previous rectangles instead of merging into them.
                wishJigsawMap[wishBean.localId] = partMap
                wishJigsawMap2[wishBean.localId] = partMap2
            }
        }
    }


    /**
     * True when the value has no fractional part, which is how a perfect-square piece count is
     * recognised.
     */
    fun isNumeric(num: Double): Boolean {
        return num % 1 == 0.0
    }
}
