/*
 * Supplies grid cells for a category picker. setNewData loads categories into the ArrayAdapter,
 * and getView binds each one into a recycled cell with an icon view, a name and a child-count
 * badge. A position whose item is null is drawn as a gray add icon with a fixed label. The badge
 * shows only when the category has visible children and isOpenSecondary() is true, and it is
 * colored with the category's hex color.
 */
package com.drasatro.duck.feature.floats

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryView

class FloatCategoryGVPAdapter(context: Context) :
    ArrayAdapter<Category>(context, R.layout.item_category_float) {

    /**
     * Kept alongside the adapter's own contents; getView reads items through getItem, not through
     * this list.
     */
    var data: MutableList<Category> = mutableListOf()

    fun setNewData(list: MutableList<Category>) {
        data = list
        // clear then addAll replace the ArrayAdapter's items, and by default each of these calls
        // notifies the attached view.
        clear()
        addAll(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder
        // A new cell caches its child views in a ViewHolder stored as the view's tag, and a
        // recycled cell gets them back from that tag. This way findViewById runs only once per
        // inflated cell.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_category_float, null)
            viewHolder = ViewHolder(
                view.findViewById(R.id.root),
                view.findViewById(R.id.category_view),
                view.findViewById(R.id.tv_child_count),
                view.findViewById(R.id.tv_name)
            )
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val category = getItem(position)
        if (null == category) {
            // Trailing "manage categories" entry
            viewHolder.categoryView.bitmapPaint.colorFilter =
                PorterDuffColorFilter(
                    color(R.color.gray_888888),
                    PorterDuff.Mode.SRC_IN
                )
            viewHolder.categoryView.bitmap =
                BitmapFactory.decodeResource(
                    viewHolder.categoryView.resources,
                    R.mipmap.ic_add_gray
                )
            viewHolder.categoryView.rectPaint.color = color(R.color.gray_E8E8E8)
            viewHolder.tvName.text = "管理分类"
        } else {
            viewHolder.tvName.text = category.name
            viewHolder.categoryView.setCategory(category)
            val childList = category.childShowList
            if (null != childList && childList.isNotEmpty() && isOpenSecondary()) {
                viewHolder.tvChildCount.gone(false)
                // For example, a category with three visible children shows "3".
                viewHolder.tvChildCount.text = childList.size.toString() + ""
                // View.getForeground exists only from API 23, so older devices get the colored
                // text but no tinted badge background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val foreground: Drawable = viewHolder.tvChildCount.foreground
                    foreground.tint(hex2Color(category.getColorHex()))
                }
                viewHolder.tvChildCount.setTextColor(hex2Color(category.getColorHex()))
            } else {
                // Hiding the badge here also clears it from a recycled cell that showed one for an
                // earlier category.
                viewHolder.tvChildCount.gone(true)
            }
        }
        return view
    }


    class ViewHolder(
        var root: View,
        var categoryView: CategoryView,
        var tvChildCount: TextView,
        var tvName: TextView
    )
}
