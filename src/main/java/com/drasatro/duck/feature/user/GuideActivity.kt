/*
 * Shows a three-page swipeable introduction with a dot indicator, then sends the user to
 * registration or login. initView binds the indicator to the ViewPager, and loadData installs the
 * page adapter. After a short delay, loadData also shows the agreement dialog, whose callback
 * fetches the system config in the background. Both entry buttons pass through the same agreement
 * dialog before starting their screen. The companion start method opens this screen with
 * task-clearing flags.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.SystemConfigKt
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.dialog.dialogs.Push2Dialog
import com.drasatro.duck.feature.user.account.LoginActivity
import com.drasatro.duck.feature.user.account.RegisterActivity
import com.drasatro.duck.util.color
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.widget.IndicatorView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuideActivity : BaseActivity2() {

    override fun initView() {
        val indicatorView = IndicatorView(this)
            .setIndicatorStyle(2)
            .setIndicatorRadius(3.5f)
            .setIndicatorRadius(3.5f)
            .setIndicatorSpacing(7f)
            .setIndicatorColor(color(R.color.yellow_FFEAA7))
            .setIndicatorSelectorColor(color(R.color.base_color))
        indicatorView.bind(findViewById<ViewPager>(R.id.view_pager))
        findViewById<RelativeLayout>(R.id.indicator).addView(indicatorView, indicatorView.params)
        // The count of 3 must match Adapter.getCount, or the dots and the pages fall out of step.
        indicatorView.initIndicatorCount(3)
    }

    override fun loadData() {
        findViewById<ViewPager>(R.id.view_pager).adapter = Adapter(this)

        // The dialog appears 300 ms after the adapter is set, so the first page is already
        // showing. The config request runs on the Default dispatcher, off the main thread, and
        // only from the dialog callback.
        runDelayed(300) {
            Push2Dialog.showAgreementDialog(this) {
                launch(Dispatchers.Default) {
                    SystemConfigKt.tryGetConfig()
                }
            }
        }
    }

    override fun initListener() {
        // Each button shows the agreement dialog again and starts its screen only from the
        // callback. Registration passes true as its extra argument, while login passes none.
        findViewById<TextView>(R.id.tv_register).setOnFastClickListener {
            Push2Dialog.showAgreementDialog(this) {
                RegisterActivity.start(this, true)
            }
        }

        findViewById<TextView>(R.id.tv_login).setOnFastClickListener {
            Push2Dialog.showAgreementDialog(this) {
                LoginActivity.start(this)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_guide

    class Adapter(val context: Context) : PagerAdapter() {

        /**
         * instantiateItem returns the inflated view itself as the page key, so an equality check
         * matches them. destroyItem relies on the same fact when it casts the key back to View.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.item_guide, container, false)

            val iv = view.findViewById<ImageView>(R.id.iv)
            val tv_1 = view.findViewById<TextView>(com.haibin.calendarview.R.id.tv_1)
            val tv_2 = view.findViewById<TextView>(com.haibin.calendarview.R.id.tv_2)
            val tv_3 = view.findViewById<TextView>(com.haibin.calendarview.R.id.tv_3)
            // Positions 0 and 1 choose their own image and texts. Every other position takes the
            // else branch, so the third page (position 2) uses the guide_4 resources.
            iv.setImageResource(when (position) {
                0 -> R.mipmap.ic_guide_1
                1 -> R.mipmap.ic_guide_2
                else -> R.mipmap.ic_guide_4
            })
            tv_1.text = when (position) {
                0 -> "纯净体验，"
                1 -> "钱花哪了？"
                else -> "拒绝繁琐，"
            }
            tv_2.text = when (position) {
                0 -> "记账"
                1 -> "账单"
                else -> "图表"
            }
            tv_3.text = when (position) {
                0 -> html(R.string.html_guide_1)
                1 -> html(R.string.html_guide_2)
                else -> html(R.string.html_guide_4)
            }

            // A PagerAdapter must attach the page to the container itself, because the pager does
            // not add the returned object.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun getCount(): Int {
            return 3
        }
    }

    companion object {

        /**
         * 启动引导页并关闭其他页面
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, GuideActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, and
            // FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing GuideActivity. The start
            // request is issued before the other screens are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            App.finishActivityWithout(GuideActivity::class.java)
        }
    }
}
