/*
 * Shows a shareable medal card, either a medal-count summary or a single medal's detail, and hands
 * it to a share or save target. The caller passes a JSON string and a type through start; initData
 * parses the JSON into the model for that type and fills one of the two layouts. Each share icon
 * calls share, which waits for the image permission callback, picks the layout for the current
 * type, reports the chosen target to UMUtils, and calls ShareHelper 10 ms later.
 */
package com.drasatro.duck.feature.hym

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.MedalCount
import com.drasatro.duck.data.model.MedalDetail
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.share.ShareHelper
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.UMUtils
import com.google.gson.Gson

class HymMedalShareActivity : BaseActivity2() {

    companion object {
        const val TYPE_MEDAL = 1
        const val TYPE_MEDAL_DETAIL = 2

        /**
         * The json must be a serialized MedalCount when type is TYPE_MEDAL and a MedalDetail when
         * it is TYPE_MEDAL_DETAIL, since initData picks the parser from type alone.
         */
        @JvmStatic
        fun start(context: Context, json: String, type: Int) {
            val intent = Intent(context, HymMedalShareActivity::class.java)
            intent.putExtra("json", json)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Read once on first use; a missing extra falls back to TYPE_MEDAL, so both initData and share
     * treat the screen as a count summary.
     */
    val type: Int by lazy { intent.getIntExtra("type", TYPE_MEDAL) }

    override fun getLayoutId() = R.layout.activity_hym_share_medal

    override fun isStatusBarSkinable() = false
    override fun isToolbarSkinable() = false
    override fun isSkinable() = false

    /**
     * The json extra must be present: Gson returns null for a null string, and the load methods
     * take non-null models. A type other than the two constants loads neither layout.
     */
    override fun initData() {
        val json = intent.getStringExtra("json")
        if (type == TYPE_MEDAL) {
            val medalCount = Gson().fromJson(json, MedalCount::class.java)
            loadMedalCount(medalCount)
        } else if (type == TYPE_MEDAL_DETAIL) {
            val medalDetail = Gson().fromJson(json, MedalDetail::class.java)
            loadMedalDetail(medalDetail)
        }
    }

    /**
     * Every listener passes its own view id, so share decides both the analytics label and the
     * share target from that one id.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_wechat).setOnClickListener { share(it.id) }
        findViewById<ImageView>(R.id.iv_qq).setOnClickListener { share(it.id) }
        findViewById<ImageView>(R.id.iv_moments).setOnClickListener { share(it.id) }
        findViewById<ImageView>(R.id.iv_qzone).setOnClickListener { share(it.id) }
        findViewById<ImageView>(R.id.iv_weibo).setOnClickListener { share(it.id) }
        findViewById<ImageView>(R.id.iv_save).setOnClickListener { share(it.id) }
    }

    /**
     * Passes false to gone for cl_medal and true for cl_medal_detail; loadMedalDetail passes the
     * opposite pair.
     */
    fun loadMedalCount(medalCount: MedalCount) {
        findViewById<ConstraintLayout>(R.id.cl_medal).gone(false)
        findViewById<ConstraintLayout>(R.id.cl_medal_detail).gone(true)

        val user = UserHelper.getInstance().user
        Glide.with(this)
            .load(user.avatarUrl)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById(R.id.iv_avatar))
        findViewById<TextView>(R.id.tv_nickname).text = user.nickname
        findViewById<TextView>(R.id.tv_bill_days).text = user.useDays.toString()

        findViewById<TextView>(R.id.tv_medal_count).text = medalCount.medalCount.toString()
        findViewById<TextView>(R.id.tv_count1).text = medalCount.abilityMedalCount.toString()
        findViewById<TextView>(R.id.tv_count2).text = medalCount.advancedMedalCount.toString()
        findViewById<TextView>(R.id.tv_count4).text = medalCount.limitMedalCount.toString()

        // With zero medals the fixed "100%" is shown and the two label lines switch to their other
        // wording; otherwise exceedPer is shown verbatim.
        findViewById<TextView>(R.id.tv_percent).text =
            if (medalCount.medalCount == 0) "100%"
            else medalCount.exceedPer

        if (medalCount.medalCount == 0) {
            findViewById<TextView>(R.id.tv_per_1).text = "已被全国"
            findViewById<TextView>(R.id.tv_per_2).text = "的鸭蛋超过"
        } else {
            findViewById<TextView>(R.id.tv_per_1).text = "超越全国"
            findViewById<TextView>(R.id.tv_per_2).text = "的鸭蛋"
        }

        // The text is set even when rankTip is null, but the next line hides the view in that
        // case. For rankTip "12" the text becomes "第12" and tv_per_2 gets the ranking suffix
        // appended.
        findViewById<TextView>(R.id.tv_rank).text = "第" + medalCount.rankTip
        findViewById<TextView>(R.id.tv_rank).gone(medalCount.rankTip.isNullOrEmpty())
        if (!medalCount.rankTip.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_per_2).append("，排名")
        }

    }


    fun loadMedalDetail(medalDetail: MedalDetail) {
        findViewById<ConstraintLayout>(R.id.cl_medal).gone(true)
        findViewById<ConstraintLayout>(R.id.cl_medal_detail).gone(false)

        Glide.with(this)
            .load(medalDetail.iconUrl)
            .into(findViewById(R.id.iv_medal))

        Glide.with(this)
            .load(UserHelper.getInstance().user.avatarUrl)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById(R.id.iv_avatar2))
        findViewById<TextView>(R.id.tv_nickname2).text = UserHelper.getInstance().user.nickname

        findViewById<TextView>(R.id.tv_medal_name).text = medalDetail.name
        findViewById<TextView>(R.id.tv_medal_desc).text = medalDetail.getPerTip
        findViewById<TextView>(R.id.tv_ranking).gone(medalDetail.medalRankTip.isNullOrEmpty())
        // As with tv_rank, the text is built even when medalRankTip is null or empty; the line
        // above hides the view in that case.
        findViewById<TextView>(R.id.tv_ranking).text = "第" + medalDetail.medalRankTip + "名"
        findViewById<TextView>(R.id.tv_medal_date).text = "-  " + medalDetail.getDate + "获得" + "  -"
    }

    fun share(viewId: Int) {
        // All work, including the analytics call, runs only inside the permission callback.
        PermissionManager.checkImagePermission(this) {
            val view = if (type == TYPE_MEDAL) {
                findViewById<ConstraintLayout>(R.id.cl_medal)
            } else {
                // Only the detail card changes view_share_bg before sharing; it is restored by the
                // delayed block below.
                findViewById<View>(R.id.view_share_bg).invisible(false)
                findViewById<ConstraintLayout>(R.id.cl_medal_detail)
            }

            val event_id = if (type == TYPE_MEDAL) "medal_share" else "medal_view_share"
            // An id outside the six icons gives an empty label, and the later when has no else, so
            // nothing is shared.
            val page_name = when (viewId) {
                R.id.iv_wechat -> "微信"
                R.id.iv_moments -> "朋友圈"
                R.id.iv_qq -> "QQ"
                R.id.iv_qzone -> "QQ空间"
                R.id.iv_weibo -> "微博"
                R.id.iv_save -> "保存相册"
                else -> ""
            }
            UMUtils.onEvent(event_id, page_name)

            // The share call and the restore of view_share_bg run together 10 ms later, so the
            // background change is applied before ShareHelper receives the view.
            runDelayed(10L) {
                when (viewId) {
                    R.id.iv_wechat -> ShareHelper.shareWeChat(view, this)
                    R.id.iv_moments -> ShareHelper.shareMoment(view, this)
                    R.id.iv_qq -> ShareHelper.shareQQ(view, this)
                    R.id.iv_qzone -> ShareHelper.shareQZone(view, this)
                    R.id.iv_weibo -> ShareHelper.shareSina(view, this)
                    R.id.iv_save -> ShareHelper.saveLocal(view, this)
                }
                // Runs for both types and for unmatched ids; for TYPE_MEDAL the background was
                // never changed.
                findViewById<View>(R.id.view_share_bg).invisible(true)
            }
        }
    }
}
