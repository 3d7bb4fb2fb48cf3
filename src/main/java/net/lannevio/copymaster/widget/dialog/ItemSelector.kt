package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.lannevio.marketmaster.appdemo2.R

/**
 * A dialog listing [items] under an optional title, the selected one highlighted; a tap on an item
 * reports it with its index and closes the dialog.
 */
class ItemSelector<T>(context: Context, private val items: List<T>) : IDialog(context, R.style.wheel_dialog2) {
    private var listener: OnItemSelectedListener<T>? = null
    private var selectedIndex = 0
    private val titleView = TextView(context).apply {
        setPadding(24, 24, 24, 16)
        setTextColor(ContextCompat.getColor(context, R.color.profile_font))
        visibility = View.GONE
    }
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    interface OnItemSelectedListener<T> {
        fun onItemSelected(item: T?, index: Int)
    }

    init {
        items.forEachIndexed { index, item ->
            rows.addView(TextView(context).apply {
                text = item.toString()
                setPadding(24, 24, 24, 24)
                setOnClickListener {
                    setSelectedIndex(index)
                    listener?.onItemSelected(item, index)
                    dismiss()
                }
            })
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            addView(titleView)
            addView(ScrollView(context).apply { addView(rows) })
        }
        setContentView(content)
        setSelectedIndex(0)
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener<T>) {
        this.listener = listener
    }

    /** Shows [title] above the items; an empty title hides the line. */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Highlights the item at [index]; an index outside the list highlights none. */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        for (i in 0 until rows.childCount) {
            (rows.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(context,
                    if (i == selectedIndex) R.color.btn_selected_bg else R.color.main_content))
        }
    }
}
