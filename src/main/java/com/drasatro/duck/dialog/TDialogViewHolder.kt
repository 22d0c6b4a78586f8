/*
 * Caches views found under rootView by id and offers helpers to set their text, visibility and
 * click handlers. Every helper goes through getView, so each id is searched once and the cached
 * view is reused afterwards. The class also stores an optional outer callback and a view for the
 * keyboard, set through their own setter methods.
 */
package com.drasatro.duck.dialog

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes

class TDialogViewHolder(val rootView: View) {

    var views: SparseArray<View> = SparseArray()
    fun setText(@IdRes viewId: Int, value: CharSequence) {
        val view: TextView = getView(viewId)
        view.text = value
    }

    fun setText(@IdRes viewId: Int, @StringRes strId: Int) {
        getView<TextView>(viewId).setText(strId)
    }

    fun setVisible(@IdRes viewId: Int, visible: Boolean) {
        // Hiding uses INVISIBLE, so the view keeps its layout space; setGone below removes the
        // space instead.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setGone(@IdRes viewId: Int, gone: Boolean) {
        getView<View>(viewId).visibility = if (gone) View.GONE else View.VISIBLE
    }

    /**
     * Checks the SparseArray cache first and falls back to findViewById, storing the result. The
     * cast to T is unchecked, so asking for the wrong view type fails later, where the caller uses
     * the result.
     */
    fun <T : View> getView(@IdRes viewId: Int): T {
        var view = views[viewId]
        if (null == view) {
            view = rootView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    /**
     * Each id gets the same listener, and the lambda passes the view captured here. It also forces
     * isClickable to true.
     */
    fun setOnClickListener(@IdRes viewIds: IntArray, listener: (v: View) -> Unit) {
        viewIds.forEach {
            getView<View>(it).also { v ->
                v.isClickable = true
                v.setOnClickListener { listener(v) }
            }
        }
    }

    fun setOnClickListener(@IdRes viewId: Int, listener: (v: View) -> Unit) =
        setOnClickListener(intArrayOf(viewId), listener)

    /**
     * A vararg Int compiles to int[], so without this JVM name it would clash with the IntArray
     * overload above.
     */
    @JvmName("setOnClickListeners")
    fun setOnClickListener(@IdRes vararg viewIds: Int, listener: (v: View) -> Unit) =
        setOnClickListener(viewIds, listener)

    var outerListener: (() -> Unit)? = null

    fun addOuterListener(listener: (() -> Unit)?) {
        outerListener = listener
    }

    var showKeyboardView : View?  = null
        /**
         * The setter is renamed on the JVM so it does not clash with the explicit
         * setShowKeyboardView method below.
         */
        @JvmName("assignShowKeyboardView") set

    fun setShowKeyboardView(view: View?) {
        showKeyboardView = view
    }
}
