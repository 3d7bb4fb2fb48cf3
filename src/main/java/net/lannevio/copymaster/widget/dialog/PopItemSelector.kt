/*
 * Builds a wrap-content popup: a ScrollView around a vertical list with one TextView per item,
 * whose text is item.toString(). A tap hands that item to the optional listener and closes the
 * popup.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

/** A pop-up list of items, one row each (the item's text); a pick reports the item and closes it. */
class PopItemSelector<T>(context: Context, items: List<T>) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private var listener: OnSelectedListener<T>? = null

    interface OnSelectedListener<T> {
        fun onSelected(item: T)
    }

    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (item in items) {
            list.addView(TextView(context).apply {
                text = item.toString()
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    // The listener runs before the popup closes; with no listener set, a tap only
                    // closes it.
                    listener?.onSelected(item)
                    dismiss()
                }
            })
        }
        contentView = ScrollView(context).apply { addView(list) }
        // Being focusable and touchable outside, the popup closes on a touch outside it and on
        // back, with no item reported.
        isFocusable = true
        isOutsideTouchable = true
    }

    /**
     * Returns the popup itself, so a caller can set the listener and then show it in one
     * expression.
     */
    fun setOnSelectedListener(listener: OnSelectedListener<T>): PopItemSelector<T> {
        this.listener = listener
        return this
    }
}
