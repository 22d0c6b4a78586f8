/*
 * Shows a floating image for the campaign held in MainActivity.activeBean. The view starts hidden,
 * and loadData reveals it only once the image has loaded. Tapping the image opens HymWebActivity.
 * Closing it calls setRead, which reports the item as read and, on success, clears isShow and
 * posts a refresh event.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.gone
import kotlinx.coroutines.launch

class ActiveFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var checkInUserListener: (() -> Unit)? = null
    /**
     * The constructor throws ClassCastException unless the host context is a BaseActivity2. That
     * activity is used to launch the read request and to open the web page.
     */
    val context_ = context as BaseActivity2

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_float_active, this, true)
        gone(true)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            UMUtils.onEvent("activityfree_pop", "关闭")
            // The click does not hide the view directly; only a successful setRead changes isShow,
            // and a later loadData then hides it.
            setRead()
        }
        findViewById<ImageView>(R.id.iv_active).setOnClickListener {
            UMUtils.onEvent("activityfree_pop", "查看")
            HymWebActivity.start(context_)
        }

    }

    fun loadData() {
        // The view stays hidden when there is no bean, the bean's isShow is 0, the user's
        // billLimitCount is 99999 or more, or the user is VIP.
        if (MainActivity.activeBean == null || MainActivity.activeBean!!.isShow == 0
            || UserHelper.getInstance().user.billLimitCount >= 99999 || VIPHelper.isVIP()
        ) {
            gone(true)
            return
        }
        Glide.with(context)
            .load(MainActivity.activeBean!!.imgUrl)
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                // The view becomes visible only here, so a failed image load leaves it hidden.
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    findViewById<ImageView>(R.id.iv_active).setImageDrawable(resource)
                    gone(false)
                }
            })
    }

    //标记活动已读
    private fun setRead() {
        context_.launch {
            // Any non-null response counts as success. Setting isShow to 0 makes the next loadData
            // hide the view.
            val success = HttpSysSetting.setReading(MainActivity.activeBean!!.id, 3) != null
            if (success) {
                MainActivity.activeBean?.isShow = 0
                Event(Event.TYPE_REFRESH_ACTIVE).post()
            }
        }
    }
}
