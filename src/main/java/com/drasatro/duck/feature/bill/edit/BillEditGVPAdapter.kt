/*
 * Turns a list of Category entries, which may include nulls, into grid cells for picking a
 * category while editing a bill. Each cell keeps a ViewHolder in its tag so recycled views skip
 * the lookups. A null entry becomes an add tile tinted for the current skin. A real entry is drawn
 * through CategoryView, marked selected when it equals selectItem. When secondary categories are
 * enabled and the entry has children to show, the child view displays either the chosen child or a
 * child count.
 */
package com.drasatro.duck.feature.bill.edit

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView

class BillEditGVPAdapter(context: Context) : ArrayAdapter<Category>(context, R.layout.item_classify_full) {

    var selectItem: Category? = null
        set(value) {
            field = value
            // Only a non-null value triggers a redraw, so setting null leaves the old highlight on
            // screen until the next refresh.
            value?.let { notifyDataSetChanged() }
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val resultView: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            resultView = layoutInflater.inflate(R.layout.item_classify_full, null)

            viewHolder = ViewHolder(
                    ivDelete = resultView.findViewById(R.id.iv_delete),
                    tvName = resultView.findViewById(R.id.tv_classify),
                    categoryView = resultView.findViewById(R.id.category_view),
                    categoryChildView = resultView.findViewById(R.id.category_child_view)
            )
            resultView.tag = viewHolder

        } else {
            resultView = convertView
            // Recycled views always carry the holder set above, so this cast depends on every
            // inflated view getting its tag.
            viewHolder = convertView.tag as ViewHolder
        }

        val category = getItem(position)
        // A null entry is the add tile; the child view is hidden so a recycled cell does not keep
        // the previous category's children.
        if (null == category) {
            viewHolder.tvName.text = ""
            viewHolder.categoryView.let {
                it.bitmap = BitmapFactory.decodeResource(viewHolder.categoryView.resources, R.mipmap.ic_add_gray)
                //设置为皮肤
                if (SkinManager.isBgImageSkin()) {
                    it.rectPaint.color = color(R.color.black_t2)
                    it.bitmapPaint.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                } else {
                    it.rectPaint.color = SkinManager.bgIconUnselected1()
                    it.bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.iconUnselected1(), PorterDuff.Mode.SRC_IN)
                }
            }
            gone(viewHolder.categoryChildView, true)

        } else {
            viewHolder.tvName.text = category.name

            val isSelect = selectItem == category
            // When equal by ==, the selectItem instance is drawn instead of the list item, so its
            // current child choice shows.
            val realCategory = if (isSelect) selectItem else category
            viewHolder.categoryView.setCategory(realCategory, isSelect)
            //设置二级分类
            val showList = realCategory!!.childShowList
            if (showList.isNullOrEmpty() || !isOpenSecondary()) {
                gone(viewHolder.categoryChildView, true)
            } else {
                gone(viewHolder.categoryChildView, false)
                viewHolder.categoryChildView.drawBorder = false
                // With no chosen child, it shows how many children exist, tinted with the
                // category's colour.
                if (realCategory.child == null) {
                    viewHolder.categoryChildView.setCount(realCategory.childShowList.size, hex2Color(realCategory.colorHex), isSelect)
                } else {
                    viewHolder.categoryChildView.setCategory(realCategory.child, isSelect)
                }
            }
        }
        return resultView
    }

    /**
     * Replaces the whole contents, nulls included, rather than appending.
     */
    fun setNewInstance(list: List<Category?>) {
        clear()
        addAll(list)
    }

    data class ViewHolder(
            var ivDelete: ImageView,
            var tvName: TextView,
            var categoryView: CategoryView,
            var categoryChildView: CategoryChildView)

}
