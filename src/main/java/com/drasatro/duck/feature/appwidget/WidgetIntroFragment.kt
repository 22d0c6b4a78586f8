/*
 * Fragment that shows the widget VIP intro inside its host activity. loadData logs "pop_widget"
 * and builds a VIPIntroView from the widget title, text and image resources, then adds it to
 * fl_container. Both action buttons check login first. A logged-in user gets an analytics event
 * and then VIPActivity or HymWebActivity. Anyone else is sent to LoginActivity, and no event is
 * logged.
 */
package com.drasatro.duck.feature.appwidget

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.user.account.LoginActivity
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.feature.user.vip.VIPIntroView
import com.drasatro.duck.util.string
import com.drasatro.duck.util.UMUtils
import kotlinx.android.synthetic.main.fragment_vip_intro_widget.*

class WidgetIntroFragment : BaseFragment<BaseContract.Presenter>() {


    override fun getLayoutRes(): Int {
        return R.layout.fragment_vip_intro_widget
    }


    override fun initListener() {
        iv_back.setOnClickListener {
            // Finishes the whole host activity rather than popping only this fragment.
            _mActivity.finish()
        }


        tv_vip.setOnClickListener {

            if (UserHelper.getInstance().isLogin) {
                UMUtils.onEvent("pop_widget_vip")
                VIPActivity.start(_mActivity, 13)
            } else {
                LoginActivity.start(_mActivity)
            }
        }

        tv_invite.setOnClickListener {
            if (UserHelper.getInstance().isLogin) {
                UMUtils.onEvent("pop_widget_invite")
                HymWebActivity.start(_mActivity)
            } else {
                LoginActivity.start(_mActivity)
            }

        }
    }

    override fun loadData() {
        UMUtils.onEvent("pop_widget")
        // The host must be a BaseActivity2, or this cast throws ClassCastException before anything
        // is added to the layout.
        val mActivity = (_mActivity as BaseActivity2)
        val vipIntroView =
                VIPIntroView(
                    mActivity,
                    string(R.string.vip_intro_widget_title),
                    string(R.string.vip_intro_widget),
                    R.mipmap.ic_vip_intro_widget
                )
        fl_container.addView(vipIntroView)
    }


    companion object {
        fun newInstance() = WidgetIntroFragment()
    }


}
