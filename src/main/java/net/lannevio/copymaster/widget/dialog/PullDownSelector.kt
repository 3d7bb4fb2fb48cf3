/*
 * Shows items in a popup below an anchor view as a vertical column of text rows, with the row at
 * selectedIndex coloured red and the rest in the main content colour. show rebuilds every row from
 * items on each call, so setSelectedIndex takes effect at the next show. Tapping a row stores its
 * index, reports the item and index to the listener, then closes the popup.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.lannevio.marketmaster.appdemo2.R

/** A drop-down list under its anchor: one row per item, the chosen one highlighted; a pick closes it. */
class PullDownSelector<T>(private val context: Context, private val items: List<T>, width: Int) : PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private var listener: OnItemSelectedListener<T>? = null
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var selectedIndex = 0

    interface OnItemSelectedListener<T> {
        fun onSelected(item: T, index: Int)
    }

    init {
        contentView = list
        // Making the popup focusable and outside-touchable lets a touch outside it dismiss it.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener<T>): PullDownSelector<T> {
        this.listener = listener
        return this
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun show(anchor: View) {
        // Drops the rows from the previous show so they are not added twice.
        list.removeAllViews()
        items.forEachIndexed { index, item ->
            list.addView(TextView(context).apply {
                text = item.toString()
                setPadding(24, 16, 24, 16)
                setTextColor(ContextCompat.getColor(context, if (index == selectedIndex) R.color.red else R.color.main_content))
                setOnClickListener {
                    selectedIndex = index
                    listener?.onSelected(item, index)
                    dismiss()
                }
            })
        }
        showAsDropDown(anchor)
    }
}
