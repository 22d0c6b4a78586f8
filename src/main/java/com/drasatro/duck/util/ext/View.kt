/*
 * Extension helpers for Android views: throttled clicks, press feedback from raw touch events,
 * tagged text, reading numbers from text fields with a floor, and image loading through
 * DuckImageLoader with Glide options. The image helpers share one rule: a name containing "/" is
 * loaded as given, anything else is resolved through DuckImageCache first. Icon helpers resolve
 * bank icons through the StaticDataManager maps and tint with SkinManager colours, and
 * setDefaultItem writes into ViewPager by reflection.
 */
package com.drasatro.duck.util.ext

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.DuckImageLoader
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckImageCache
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.tint
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * T comes from the call site, so the cast is unchecked and a wrong type fails where the value is
 * used.
 */
fun <T : View> View.getView(@IdRes id: Int): T = findViewById(id)

/**
 * The listener runs first, then the view is made non-clickable for millis ms (500 by default) and
 * re-enabled by a posted runnable, so taps in that window are dropped; a null receiver does
 * nothing.
 */
fun View?.setOnFastClickListener(millis: Long = 500L, listener: (View) -> Unit) {
    this?.apply {
        this.setOnClickListener { view ->
            listener(view)
            view.isClickable = false
            this.postDelayed({ view?.isClickable = true }, millis)
        }
    }
}

/**
 * The view hides on press and shows again on release or cancel, and clickListener fires only when
 * the release lands inside the view.
 */
fun View.setOnPressedListener(clickListener: () -> Unit) {
    this.setOnTouchListener { v, event ->
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                v.visibility = View.INVISIBLE
            }

            MotionEvent.ACTION_UP -> {
                v.visibility = View.VISIBLE
                if (event.inTouchOfView(v)) {
                    clickListener()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                v.visibility = View.VISIBLE
            }
        }
        // Returning true consumes every event, so an OnClickListener set on the same view is not
        // called.
        true
    }
}

fun TextView.setText(fromCode: Boolean, text: String) {
    // The flag is stored under the view's own id before the text changes, so text listeners can
    // tell code-set text from typing; setTag with an int key needs a resource id, so the view must
    // have one.
    this.setTag(this.id, fromCode)
    this.text = text
}

fun EditText.getAmount(minDefault: Double = 0.0): Double {
    val txt = this.text.toString()
    // Text failing RegexUtils.isAmount or parsing below minDefault gives minDefault; e.g. "12.5"
    // gives 12.5, and "" gives 0.0 with the default.
    if (txt.isNotEmpty() && RegexUtils.isAmount(txt)) {
        val parseDouble = txt.toDouble()
        if (!(parseDouble < minDefault)) {
            return parseDouble
        }
    }
    return minDefault
}

fun TextView.getInt(minDefault: Int = 0): Int {
    val txt = this.text.toString()
    // Same floor rule as getAmount: with minDefault 1, "0" and "" both return 1, and "7" returns
    // 7.
    if (txt.isNotEmpty() && RegexUtils.isNumber(txt)) {
        val parsedInt = txt.toInt()
        if (parsedInt >= minDefault) {
            return parsedInt
        }
    }
    return minDefault
}

fun MotionEvent.inTouchOfView(view: View): Boolean {
    // Treats the event's coordinates as local to the view, with strict bounds: for width 100, x 0
    // and x 100 are outside and x 50 is inside.
    if (this.x > 0 && this.y > 0 && this.x < view.width && this.y < view.height) {
        return true
    }
    return false
}

fun ImageView.setCapital(capital: CapitalAccount?) {
    // A null capital or a null icon leaves the image untouched; bankId above 0 marks a bank
    // account.
    if (capital == null) return
    val tIcon = capital.getIcon()
    tIcon?.let {
        this.setTIcon(capital.bankId > 0L, tIcon)
    }
}

fun ImageView.setTBook(tBook: TBook) {
    DuckImageLoader.getImageLoader().load(DuckImageCache.getIconPath(tBook.imgUrl)).into(this)
}

// 按图标颜色（银行图标用皮肤色）给背景着色，再加载图标
fun ImageView.setTIcon(isBank: Boolean, icon: TIcon) {
    this.background?.tint(if (isBank) SkinManager.textOnBg() else icon.colorHex.hex2Color())
    // A bank icon's URL comes from the bank's own icon via tBankMap then tIconMap; a missing bank,
    // icon or URL at any step yields an empty string.
    val url = if (icon.bankId > 0) {
        val tBank = StaticDataManager.getInstance().tBankMap[icon.bankId]
        if (tBank != null) {
            val iconOfBank = StaticDataManager.getInstance().tIconMap[tBank.iconId]
            if (iconOfBank != null) {
                iconOfBank.iconUrl ?: ""
            } else {
                ""
            }
        } else {
            ""
        }
    } else icon.iconUrl

    DuckImageLoader.getImageLoader().load(DuckImageCache.getIconPath(url))
        .into(object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                // Bank drawables keep their own colours; others are tinted with the skin text
                // colour.
                if (isBank) this@setTIcon.setImageDrawable(resource)
                else this@setTIcon.setImageDrawable(resource.tint(SkinManager.textOnBg()))
            }
        })
}

fun ImageView.setColorTIcon(icon: TIcon, color: Int) {
    DuckImageLoader.getImageLoader().load(DuckImageCache.getIconPath(icon.iconUrl))
        .into(object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                // Unlike setTIcon, the tint is the caller's colour and no bank lookup is done.
                resource.tint(color)
                this@setColorTIcon.setImageDrawable(resource)
            }
        })
}

fun ImageView.setByFileName(fileName: String, listener: ((Bitmap) -> Unit)? = null) {
    // Used only when fileName has no "/", where it is passed through DuckImageCache.getFileName
    // and then getImagePath.
    val fullPath = "${Constants.PATH_IMAGE}${fileName}"
    UserHelper.getInstance().user.imageDomain
    // Centre crop, then 3.33.dp rounded corners on all edges with margin 0, applied in both
    // branches.
    val options = RequestOptions().transform(
        MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(3.33.dp, 0)
        )
    )
    // A name containing "/" is taken as a full path or URL and loaded directly.
    if (fileName.contains("/")) {
        DuckImageLoader.getImageLoader().asBitmap().load(fileName).apply(options).listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide still put the bitmap into the view; listener only
                // observes it and is never told about failures.
                listener?.invoke(resource)
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }).into(this)
    } else {
        DuckImageLoader.getImageLoader().asBitmap().load(DuckImageCache.getImagePath(DuckImageCache.getFileName(fullPath)))
            .apply(options)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener?.invoke(resource)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            }).into(this)
    }
}

/**
 * 初始化ViewPager默认选中元素，该元素必须在viewpager显示区域
 *
 * @param adapter      ViewPager绑定的Adapter
 * @param position 默认选中元素的索引（必须是viewpager实际存在的元素的索引）
 */
fun androidx.viewpager.widget.ViewPager.setDefaultItem(
    adapter: androidx.viewpager.widget.PagerAdapter,
    position: Int
) {
    try {
        val pagerClass = androidx.viewpager.widget.ViewPager::class.java
        // The private field is looked up by name; if it is missing or inaccessible, the exception
        // is only printed and the steps below still run.
        val mCurItem = pagerClass.getDeclaredField("mCurItem") // 获取成员变量
        mCurItem.isAccessible = true  // 开启访问权
        // Writing the index before the adapter refresh means the refresh below sees position as
        // the current item rather than the old index.
        mCurItem.setInt(this, position)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    adapter.notifyDataSetChanged()

    // Also sets the selection through the public API, which still applies if the reflective write
    // failed.
    this.currentItem = position
}

fun ImageView.setBillImage(fileName: String, radiusPx: Int) {
    val options = RequestOptions().transform(
            MultiTransformation(
                    CenterCrop(),
                    RoundedCornersTransformation((radiusPx), 0)
            )
    )

    // Same path rule as setByFileName, but the bare name goes straight to getImagePath without
    // getFileName.
    if (fileName.contains("/")) {
        DuckImageLoader.getImageLoader().load(fileName).apply(options).into(this)
    } else {
        DuckImageLoader.getImageLoader().load(DuckImageCache.getImagePath(fileName)).apply(options).into(this)
    }
}

fun ImageView.setImage(fileName: String?, options: RequestOptions? = null) {
    // Null or empty clears the image with resource 0 and loads nothing.
    if (fileName.isNullOrEmpty()) {
        this.setImageResource(0)
        return
    }

    if (fileName.contains("/")) {
        val builder = DuckImageLoader.getImageLoader().load(fileName)

        options?.apply {
            builder.apply(this)
        }
        builder.into(this)
    } else {
        // Bare names load as a bitmap first, then that bitmap is loaded again into the view with
        // the same options; a failed first load leaves the view as it was.
        val builder = DuckImageLoader.getImageLoader().asBitmap().load(DuckImageCache.getImagePath(fileName))

        options?.apply {
            builder.apply(this)
        }
        builder.into(object :SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val builder = DuckImageLoader.getImageLoader().load(resource)

                options?.apply {
                    builder.apply(this)
                }
                builder.into(this@setImage)
            }
            override fun onLoadFailed(errorDrawable: Drawable?) {
            }
        })
    }
}

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("getViewOf")
fun <T : View> getView(view: View, @IdRes id: Int): T = view.getView(id)
