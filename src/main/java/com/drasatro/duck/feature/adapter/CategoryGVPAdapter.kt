/*
 * ArrayAdapter for a GridView of categories that reuses each inflated row through a ViewHolder
 * kept in the view's tag. A non-null item shows its name and its CategoryView, highlighted when it
 * equals selectItem. A child-count badge in the item's colour is added when the item has
 * childShowList entries and isOpenSecondary is true. A null item is drawn as the manage-categories
 * entry, with a gray add icon and a gray cell. Every row shows or hides the delete icon by
 * showDelete. The first laid-out row records the icon's bounds in delRect.
 */
package com.drasatro.duck.feature.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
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
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.setOnLayoutSuccessListener
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView

/**
 * 适配使用于项目中分类布局的GridView
 */
class CategoryGVPAdapter(context: Context) : ArrayAdapter<Category>(context, R.layout.item_category_common) {

    /**
     * Holds the views found once per inflated row, so a recycled row skips findViewById.
     */
    class ViewHolder(
        var root: View,
        var categoryView: CategoryView,
        var categoryChildView: CategoryChildView,
        var ivDelete: ImageView,
        var tvName: TextView
    )

    /**
     * data only mirrors the list passed to setNewData; getView reads from the ArrayAdapter's own
     * items instead.
     */
    var data: List<Category> = ArrayList()

    //selectItem 发生变化之后刷新列表
    var selectItem: Category? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * showDelete has no setter, so a change shows only after notifyDataSetChanged.
     */
    var showDelete: Boolean = false
    /**
     * Bounds of iv_delete relative to its parent, null until the first registered row finishes
     * layout.
     */
    var delRect: Rect? = null

    fun setNewData(list: List<Category>) {
        this.data = list
        // Under ArrayAdapter's default notifyOnChange, clear and addAll each notify the GridView.
        clear()
        addAll(list)
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_category_common, null)
            holder = ViewHolder(
                view.findViewById(R.id.root),
                view.findViewById(R.id.category_view),
                view.findViewById(R.id.category_child_view),
                view.findViewById(R.id.iv_delete),
                view.findViewById(R.id.tv_name)
            )
            // Only rows inflated while delRect is still null register the listener, so the first
            // such row to finish layout supplies the rect.
            if (delRect == null) {
                holder.ivDelete.setOnLayoutSuccessListener {
                    delRect = Rect()
                    delRect?.set(
                        holder.ivDelete.left,
                        holder.ivDelete.top,
                        holder.ivDelete.right,
                        holder.ivDelete.bottom
                    )
                }
            }
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // getItem may return null, because the ArrayAdapter accepts null elements; that null is
        // the manage-categories entry.
        val item = getItem(position)
        holder.ivDelete.invisible(!showDelete)
        holder.ivDelete.background.tint(SkinManager.bgTagDelete())
        if (item == null) {  // item 为空时显示“管理分类”
            // The filter, bitmap and cell colour are written straight onto CategoryView's fields
            // instead of going through setCategory.
            holder.categoryView.bitmapPaint.colorFilter =
                PorterDuffColorFilter(color(R.color.gray_888888), PorterDuff.Mode.SRC_IN)
            holder.categoryView.bitmap =
                BitmapFactory.decodeResource(holder.categoryView.resources, R.mipmap.ic_add_gray)
            holder.categoryView.rectPaint.color = color(R.color.gray_E8E8E8)

            holder.tvName.text = "管理分类"
            holder.categoryChildView.gone(true)
            // The early return skips the name and badge logic for the manage-categories entry.
            return view
        }
        holder.tvName.text = item.name
        // When nothing is selected, selectItem?.equals(item) passes null rather than false.
        holder.categoryView.setCategory(item, selectItem?.equals(item))
        // The badge needs both a non-empty childShowList and isOpenSecondary; otherwise it is
        // hidden, so a recycled row drops an old badge.
        if (!item.childShowList.isNullOrEmpty() && isOpenSecondary()) {
            holder.categoryChildView.gone(false)
            holder.categoryChildView.setCount(item.childShowList.size, item.colorHex.hex2Color())
        } else {
            holder.categoryChildView.gone(true)
        }
        return view
    }
}
