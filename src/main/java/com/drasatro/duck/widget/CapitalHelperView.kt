/*
 * A five-step guide screen about capital accounts: tapping a numbered dot or the next-step button
 * calls refreshPoint, which rebuilds every dot, dash and step group from scratch. Visited step
 * numbers are kept in MMKV under one key as a comma-joined list, so dots and dashes stay marked
 * across instances. The last step can offer a button that turns the capital account on through
 * HttpUser and then tells the host through openSuccessListener. The host also receives back taps
 * through clickBackListener, and any setVisibility call sends the guide back to step 1.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.isOpenCapital
import kotlinx.coroutines.launch

class CapitalHelperView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Skinable {

    init {
        // Inflation must come first, because refreshPoint and the lines below look up views that
        // only exist after the layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.activity_capital_helper, this, true)
        // Shows step 1 on creation, which also records "1" as visited the first time the guide is
        // ever built.
        refreshPoint(1)
        findViewById<View>(R.id.status_bar).layoutParams.height = UI.getStatusHeight(context)
        initListener()
    }

    private fun initListener() {
        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            clickBackListener?.invoke()
        }
        // 步骤1
        findViewById<TextView>(R.id.tv_point_1).setOnClickListener {
            refreshPoint(1)
        }
        // 步骤2
        findViewById<TextView>(R.id.tv_point_2).setOnClickListener {
            refreshPoint(2)
        }
        // 步骤3
        findViewById<TextView>(R.id.tv_point_3).setOnClickListener {
            refreshPoint(3)
        }
        // 步骤4
        findViewById<TextView>(R.id.tv_point_4).setOnClickListener {
            refreshPoint(4)
        }
        // 步骤5
        findViewById<TextView>(R.id.tv_point_5).setOnClickListener {
            refreshPoint(5)
        }
        // 下一步
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            // The prefix increment updates the field before the call, so refreshPoint receives and
            // stores the next number; from step 2 it shows step 3.
            refreshPoint(++curPoint)
        }
        // 开启资产账号
        findViewById<TextView>(R.id.tv_open_account).setOnClickListener {
            // Without a BaseActivity2 as context, the tap is ignored and no request is made.
            val activity = context as? BaseActivity2 ?: return@setOnClickListener
            activity.launch {
                // The loading helper runs the update call and invokes successListener only on
                // success; on success the host is notified first, then a user-info reload is
                // requested with the capital-change event type.
                activity.loading(text = "开启", {
                    HttpUser.updateIsOpenCapital()
                }, successListener = {
                    // 开启成功
                    openSuccessListener?.invoke()
                    HttpUser.userInfo(Event.TYPE_REFRESH_USER_BY_CHANGE_CAPITAL)
                })
            }
        }
    }

    // Runs after init, so it holds the step that init shows.
    var curPoint = 1
    /**
     * Every call first resets all dots to unselected and enabled and all dashes to unselected. It
     * then marks selected the dots and dashes for steps read from storage, shows the chosen step's
     * group, title and button, and disables the chosen dot so it cannot be tapped again. Values
     * outside 1 to 5 match no branch. In that case all groups and both buttons stay as reset and
     * the title text is left as it was.
     */
    fun refreshPoint(curPoint: Int) {
        this.curPoint = curPoint
        findViewById<TextView>(R.id.tv_point_1).isSelected = false
        findViewById<TextView>(R.id.tv_point_2).isSelected = false
        findViewById<TextView>(R.id.tv_point_3).isSelected = false
        findViewById<TextView>(R.id.tv_point_4).isSelected = false
        findViewById<TextView>(R.id.tv_point_5).isSelected = false
        findViewById<TextView>(R.id.tv_point_1).isEnabled = true
        findViewById<TextView>(R.id.tv_point_2).isEnabled = true
        findViewById<TextView>(R.id.tv_point_3).isEnabled = true
        findViewById<TextView>(R.id.tv_point_4).isEnabled = true
        findViewById<TextView>(R.id.tv_point_5).isEnabled = true
        findViewById<View>(R.id.view_dash_2).isSelected = false
        findViewById<View>(R.id.view_dash_3).isSelected = false
        findViewById<View>(R.id.view_dash_4).isSelected = false
        findViewById<View>(R.id.view_dash_5).isSelected = false
        val finishedList = ArrayList<String>()
        // Reads the stored visit list; for example "1,2" splits into "1" and "2", marking dots 1
        // and 2 and the dash before step 2.
        val finished = MMKVUtil.get("capital_helper_point", "").split(",")
        finished.forEach {
            when (it) {
                "1" -> {
                    findViewById<TextView>(R.id.tv_point_1).isSelected = true
                }
                "2" -> {
                    findViewById<View>(R.id.view_dash_2).isSelected = true
                    findViewById<TextView>(R.id.tv_point_2).isSelected = true
                }
                "3" -> {
                    findViewById<View>(R.id.view_dash_3).isSelected = true
                    findViewById<TextView>(R.id.tv_point_3).isSelected = true
                }
                "4" -> {
                    findViewById<View>(R.id.view_dash_4).isSelected = true
                    findViewById<TextView>(R.id.tv_point_4).isSelected = true
                }
                "5" -> {
                    findViewById<View>(R.id.view_dash_5).isSelected = true
                    findViewById<TextView>(R.id.tv_point_5).isSelected = true
                }
            }
            // Every stored entry is copied, matched or not, so the list written back below keeps
            // all earlier values and only appends.
            finishedList.add(it)
        }
        // All step groups and both buttons are cleared first, so only the group and button set in
        // the branch below end up shown.
        findViewById<Group>(R.id.group_step_1).gone(true)
        findViewById<Group>(R.id.group_step_2).gone(true)
        findViewById<Group>(R.id.group_step_3).gone(true)
        findViewById<Group>(R.id.group_step_4).gone(true)
        findViewById<Group>(R.id.group_step_5).gone(true)
        findViewById<TextView>(R.id.tv_next_step).invisible(true)
        findViewById<TextView>(R.id.tv_open_account).invisible(true)
        when (curPoint) {
            1 -> {
                findViewById<TextView>(R.id.tv_cur_point).text = "1"
                findViewById<TextView>(R.id.tv_cur_title).text = "关于资产"
                findViewById<TextView>(R.id.tv_next_step).invisible(false)
                findViewById<Group>(R.id.group_step_1).invisible(false)
                findViewById<TextView>(R.id.tv_point_1).isEnabled = false
            }
            2 -> {
                findViewById<TextView>(R.id.tv_cur_point).text = "2"
                findViewById<TextView>(R.id.tv_cur_title).text = "关联账本"
                findViewById<TextView>(R.id.tv_next_step).invisible(false)
                findViewById<Group>(R.id.group_step_2).invisible(false)
                findViewById<TextView>(R.id.tv_point_2).isEnabled = false
            }
            3 -> {
                findViewById<TextView>(R.id.tv_cur_point).text = "3"
                findViewById<TextView>(R.id.tv_cur_title).text = "关于账本资产"
                findViewById<TextView>(R.id.tv_next_step).invisible(false)
                findViewById<Group>(R.id.group_step_3).invisible(false)
                findViewById<TextView>(R.id.tv_point_3).isEnabled = false
            }
            4 -> {
                findViewById<TextView>(R.id.tv_cur_point).text = "4"
                findViewById<TextView>(R.id.tv_cur_title).text = "关于总资产"
                findViewById<TextView>(R.id.tv_next_step).invisible(false)
                findViewById<Group>(R.id.group_step_4).invisible(false)
                findViewById<TextView>(R.id.tv_point_4).isEnabled = false
            }
            5 -> {
                findViewById<TextView>(R.id.tv_cur_point).text = "5"
                findViewById<TextView>(R.id.tv_cur_title).text = "如何关闭资产账户"
                findViewById<Group>(R.id.group_step_5).invisible(false)
                // The open-account button's state follows isOpenCapital(), so this step's action
                // depends on whether the account is already open.
                findViewById<TextView>(R.id.tv_open_account).invisible(isOpenCapital())
                findViewById<TextView>(R.id.tv_point_5).isEnabled = false
            }
        }
        // The check uses the list as read from storage, so a step is written only on its first
        // visit. With stored "1,2", showing step 3 saves "1,2,3", and showing step 3 again writes
        // nothing. The current dot gets its selected look only on a later refresh, because this
        // visit's number is appended after the marking loop.
        if (curPoint.toString() !in finished) {
            finishedList.add(curPoint.toString())
            MMKVUtil.put("capital_helper_point", finishedList.joinToString(","))
        }
    }

    /**
     * Applies SkinManager's colour and drawable selectors to every dot and dash, so the selected
     * and enabled states set in refreshPoint take the current skin's look.
     */
    override fun loadSkin(color: Int) {
        findViewById<TextView>(R.id.tv_point_1)
            .setTextColor(SkinManager.color_selector_white_yellow())
        findViewById<TextView>(R.id.tv_point_2)
            .setTextColor(SkinManager.color_selector_white_yellow())
        findViewById<TextView>(R.id.tv_point_3)
            .setTextColor(SkinManager.color_selector_white_yellow())
        findViewById<TextView>(R.id.tv_point_4)
            .setTextColor(SkinManager.color_selector_white_yellow())
        findViewById<TextView>(R.id.tv_point_5)
            .setTextColor(SkinManager.color_selector_white_yellow())
        findViewById<TextView>(R.id.tv_point_1)
            .background = SkinManager.selector_capital_helper_point()
        findViewById<TextView>(R.id.tv_point_2)
            .background = SkinManager.selector_capital_helper_point()
        findViewById<TextView>(R.id.tv_point_3)
            .background = SkinManager.selector_capital_helper_point()
        findViewById<TextView>(R.id.tv_point_4)
            .background = SkinManager.selector_capital_helper_point()
        findViewById<TextView>(R.id.tv_point_5)
            .background = SkinManager.selector_capital_helper_point()
        findViewById<View>(R.id.view_dash_2)
            .background = SkinManager.selector_dash_circle()
        findViewById<View>(R.id.view_dash_3)
            .background = SkinManager.selector_dash_circle()
        findViewById<View>(R.id.view_dash_4)
            .background = SkinManager.selector_dash_circle()
        findViewById<View>(R.id.view_dash_5)
            .background = SkinManager.selector_dash_circle()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any visibility change, hiding included, resets the guide to step 1, so it reopens at the
        // start.
        refreshPoint(1)
    }

    /**
     * Set by the host. While null, the back button does nothing, and a successful opening still
     * triggers the user-info reload but no callback.
     */
    var clickBackListener: (() -> Unit)? = null
    var openSuccessListener: (() -> Unit)? = null
}
