/*
 * Glide-backed loader that App gives to the image selector: displayImage ties each load to the
 * given context, while getImageLoader ties requests to the application so they outlive any page.
 */
package com.drasatro.duck

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.drasatro.duck.imgsel.common.ImageLoader
import com.drasatro.duck.util.androidcodeutil.Utils

/**
 * 图片加载：图片选择器（ISNav.init）显示图片，以及全局的 Glide 请求（图标、头像、附件）
 */
object DuckImageLoader : ImageLoader {

    /**
     * 绑定在 Application 上的 Glide 请求，不随页面销毁而取消
     */
    fun getImageLoader(): RequestManager = Glide.with(Utils.getApp())

    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
