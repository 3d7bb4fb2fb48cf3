/*
 * Shows a 120dp-wide popup of follow-type radio options and closes once the checked option
 * changes. Each option is reported to the listener as an index with a string value.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.marketmaster.appdemo2.R

/**
 * @Description: 跟单品种选择
 */
class FollowTypeSelector(context: Context) : PopupWindow() {

    var onSelectedListener: OnSelectedListener? = null

    var selected: Int = 0

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.pop_follow_type, null, false)
        // The index and value differ: "all" gives (0, ""), and the others give their index with a
        // value one lower as text. For example, pft_rate gives (2, "1"). Unknown ids send nothing,
        // but the popup still closes.
        layout.findViewById<RadioGroup>(R.id.pft_group).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.pft_all -> onSelectedListener?.onSelected(0, "")
                R.id.pft_fixed -> onSelectedListener?.onSelected(1, "0")
                R.id.pft_rate -> onSelectedListener?.onSelected(2, "1")
                R.id.pft_found -> onSelectedListener?.onSelected(3, "2")
            }
            dismiss()
        }
        width = DisplayUtils.dp2px(120f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        update()
        contentView = layout
    }

    interface OnSelectedListener {
        fun onSelected(index: Int, value: String)
    }
}
