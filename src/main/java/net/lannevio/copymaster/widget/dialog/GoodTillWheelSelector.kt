/*
 * A bottom dialog with a non-cyclic wheel of the options' labels, sized to the full screen width
 * and 35% of its height. mPosition carries the choice: setSelectedIndex or a scroll of the wheel
 * sets it, and confirm reports data[mPosition] to both optional listeners before closing. setTitle
 * and setSelectedIndex may be called before or after the dialog is created, because mTitle,
 * mPosition and mCreated let onCreate apply values that were stored earlier.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.TimeInForceOption
import net.lannevio.marketmaster.appdemo2.R

/**
 * 有效期选择器: a bottom wheel over the time-in-force options; confirm reports the chosen option.
 */
class GoodTillWheelSelector(context: Context, val data: List<TimeInForceOption>) : IDialog(context, R.style.wheel_dialog2) {
    /**
     * The index that confirm reports; it survives until onCreate, where it sets the wheel's first
     * item.
     */
    private var mPosition: Int = 0
    private var mTitle: CharSequence? = null
    /**
     * Set in onCreate once the layout exists; before that, setters only store their values.
     */
    private var mCreated = false
    private var selectListener: GoodTillSelectListener? = null
    /**
     * A second listener that receives the same pick as selectListener.
     */
    private var onGoodTillSelectListener: OnSelectedListener? = null

    interface GoodTillSelectListener {
        fun onSelect(selected: TimeInForceOption)
    }

    interface OnSelectedListener {
        fun onSelected(selected: TimeInForceOption)
    }

    fun setSelectListener(listener: GoodTillSelectListener) {
        selectListener = listener
    }

    fun setOnGoodTillSelectListener(listener: OnSelectedListener) {
        onGoodTillSelectListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wheel_selector)
        mCreated = true

        // 取消按钮
        findViewById<TextView>(AppResources.ViewIds.dialog_selector_cancel).setOnClickListener {
            dismiss()
        }
        // A title set before the dialog was created is applied here.
        mTitle?.let { findViewById<TextView>(AppResources.ViewIds.dialog_selector_title).text = it }
        // 滑轮控件
        val wheel = findViewById<WheelView>(AppResources.ViewIds.wheel_view)
        wheel.setCyclic(false)
        wheel.setTextColorOut(context.getColor(R.color.content_text_color))
        wheel.setTextColorCenter(context.getColor(R.color.btn_secondary_font))
        wheel.adapter = ArrayWheelAdapter(data.map { it.label })
        // Every scroll overwrites the index set by setSelectedIndex.
        wheel.setOnItemSelectedListener {
            mPosition = it
        }
        // Set after the adapter, so the wheel can move to the stored index.
        wheel.currentItem = mPosition

        // 确认按钮
        findViewById<TextView>(AppResources.ViewIds.dialog_selector_sure).setOnClickListener {
            // With empty data, mPosition 0 is outside the indices, so nothing is reported and the
            // dialog only closes.
            if (mPosition in data.indices) {
                val selected = data[mPosition]
                // Both listeners get the same option, selectListener first.
                selectListener?.onSelect(selected)
                onGoodTillSelectListener?.onSelected(selected)
            }
            dismiss()
        }

        // 显示窗口
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = App.getInstance().screenWidth
        // For example, a screen 2000 pixels high gives a dialog 700 pixels high.
        lp?.height = (App.getInstance().screenHeight * 0.35).toInt()
        dialogWindow?.attributes = lp
    }

    override fun setTitle(title: CharSequence?) {
        mTitle = title
        // Before onCreate the layout is not set yet, so the title is only stored.
        if (mCreated) {
            findViewById<TextView>(AppResources.ViewIds.dialog_selector_title).text = title
        }
    }

    /** Moves the wheel to the option at [position]; confirm then reports it unless the wheel is scrolled. */
    fun setSelectedIndex(position: Int) {
        // The index is clamped to the list: with 5 options, 9 becomes 4 and -2 becomes 0. Empty
        // data needs its own branch, because coerceIn(0, -1) throws on a range whose end is below
        // its start.
        mPosition = if (data.isEmpty()) 0 else position.coerceIn(0, data.size - 1)
        if (mCreated) {
            findViewById<WheelView>(AppResources.ViewIds.wheel_view).currentItem = mPosition
        }
    }
}
