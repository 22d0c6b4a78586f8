/*
 * Binds each TBook to a grid item in one of two modes. A book with a positive id shows its cover
 * and a name label tinted with its theme colour. Any other item shows an image frame with a mask
 * and an add icon instead.
 */
package com.drasatro.duck.feature.book

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.setImage
import com.drasatro.duck.util.ext.setTBook

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class BookRVAdapter2 :
    BaseQuickAdapter<TBook, BaseViewHolder>(R.layout.item_book_image) {

    /**
     * Glide 配置
     */
    val options = RequestOptions()
        .transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCornersTransformation(8.dp, 0)
            )
        )

    override fun convert(holder: BaseViewHolder, item: TBook) {
        val imageView = holder.getView<ImageView>(R.id.iv_book_image)
        val bgView = holder.getView<View>(R.id.view_mask)
        val addView = holder.getView<ImageView>(R.id.iv_add)

        // A positive id marks a real book. Zero or negative ids take the add-placeholder branch.
        if (item.id > 0) {
            // Visibility is set in both branches because recycled rows keep whatever state the
            // previous item left behind.
            holder.setVisible(R.id.tv_book_name, true)
                .setVisible(R.id.iv_book, true)
                .setVisible(R.id.fl_image, false)

            val ivBook = holder.getView<ImageView>(R.id.iv_book)
            val tvBookName = holder.getView<TextView>(R.id.tv_book_name)
            ivBook.setTBook(item)
            tvBookName.background.tint(item.themeColor.hex2Color())
        } else {
            holder.setVisible(R.id.tv_book_name, false)
                .setVisible(R.id.iv_book, false)
                .setVisible(R.id.fl_image, true)

            // Null and empty URLs are treated the same and get skin-based tints. When a URL is
            // present, the image loads through the shared options under a dark mask with a white
            // icon.
            if (item.imgUrl.isNullOrEmpty()) {
                bgView.background.tint(SkinManager.bgBase())
                addView.drawable.tint(SkinManager.textLevel8())
            } else {
                bgView.background.tint(R.color.black_t2.color())
                addView.drawable.tint(Color.WHITE)
                imageView.setImage(item.imgUrl, options = options)
            }
        }
    }
}
