/*
 * Shows a 160dp-wide popup of radio options for contract categories and reports the chosen one as
 * an index from 0 to 5 through the listener, then closes. The layout is inflated when the object
 * is built. This lets the caller limit the visible categories with updateFilterAvailableType
 * before or between showings.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import net.lannevio.copymaster.bean.FilterType
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.marketmaster.appdemo2.R

/**
 * @Description: 排单交易品种选择
 */
class ContractTypeSelector(context: Context) : PopupWindow() {

    var onSelectedListener: OnSelectedListener? = null

    var selected: Int = 0
    /**
     * Inflated eagerly so that both the init block and updateFilterAvailableType work on the same
     * view tree.
     */
    val layout: View = LayoutInflater.from(context).inflate(R.layout.pop_contract_type, null, false)

    /**
     * Hides all five category buttons, then re-shows each one whose FilterType is in the list. For
     * example, [FOREX, CRYPTO] leaves pnt_type1 and pnt_type5 visible. An empty list leaves only
     * the untouched "all" option, and duplicate entries have no extra effect.
     */
    fun updateFilterAvailableType(filterTypeList: List<FilterType>) {
        layout.findViewById<RadioButton>(R.id.pnt_type1).visibility = View.GONE
        layout.findViewById<RadioButton>(R.id.pnt_type2).visibility = View.GONE
        layout.findViewById<RadioButton>(R.id.pnt_type3).visibility = View.GONE
        layout.findViewById<RadioButton>(R.id.pnt_type4).visibility = View.GONE
        layout.findViewById<RadioButton>(R.id.pnt_type5).visibility = View.GONE

        if (filterTypeList.contains(FilterType.FOREX))
            layout.findViewById<RadioButton>(R.id.pnt_type1).visibility = View.VISIBLE
        if (filterTypeList.contains(FilterType.BULLION))
            layout.findViewById<RadioButton>(R.id.pnt_type2).visibility = View.VISIBLE
        if (filterTypeList.contains(FilterType.COMMODITY))
            layout.findViewById<RadioButton>(R.id.pnt_type3).visibility = View.VISIBLE
        if (filterTypeList.contains(FilterType.INDEX))
            layout.findViewById<RadioButton>(R.id.pnt_type4).visibility = View.VISIBLE
        if (filterTypeList.contains(FilterType.CRYPTO))
            layout.findViewById<RadioButton>(R.id.pnt_type5).visibility = View.VISIBLE
    }

    init {
        // Maps the checked id to a fixed index: 0 for all, 1 to 5 for the type buttons, always
        // with an empty value. Any id outside these is ignored, but the popup still dismisses. A
        // RadioGroup reports only changes, so tapping the option that is already checked neither
        // notifies nor closes the popup.
        layout.findViewById<RadioGroup>(R.id.pnt_group).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.pnt_all -> onSelectedListener?.onSelected(0, "")
                R.id.pnt_type1 -> onSelectedListener?.onSelected(1, "")
                R.id.pnt_type2 -> onSelectedListener?.onSelected(2, "")
                R.id.pnt_type3 -> onSelectedListener?.onSelected(3, "")
                R.id.pnt_type4 -> onSelectedListener?.onSelected(4, "")
                R.id.pnt_type5 -> onSelectedListener?.onSelected(5, "")
            }
            dismiss()
        }
        // The width is fixed in dp, while the height follows the inflated content.
        width = DisplayUtils.dp2px(160f)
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
