/*
 * A bottom dialog that shows the data strings on a non-cyclic wheel and, when confirm is tapped,
 * reports the chosen index to onSelectedListener. The index lives in mPosition. onCreate seeds it
 * from listType, scrolling the wheel updates it, and setCurrentIndex overrides it. setTopbarTitle
 * and setCurrentIndex look up views from the layout set in onCreate, so call them after the dialog
 * has been shown. Cancel dismisses without reporting anything.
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
import net.lannevio.copymaster.bean.ListType
import net.lannevio.marketmaster.appdemo2.R

/**
 * 选择器
 */
class QuotePageWheelSelector(context: Context, val data: Array<String>, val listType: ListType) : IDialog(context, R.style.wheel_dialog2) {
    /**
     * Reported by the confirm button: the index the wheel opens on, then wheel scrolling and
     * setCurrentIndex change it.
     */
    private var mPosition: Int = 0
    /**
     * Assign this before the user can confirm, because the confirm handler calls it with a
     * non-null assertion.
     */
    var onSelectedListener : OnSelectedListener? = null

    interface OnSelectedListener {
        fun onSelected(position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wheel_selector)

        // 取消按钮
        findViewById<TextView>(AppResources.ViewIds.dialog_selector_cancel).setOnClickListener {
            dismiss()
        }
        // 滑轮控件
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).setCyclic(false)
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).setTextColorOut(context.getColor(R.color.content_text_color))
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).setTextColorCenter(context.getColor(R.color.btn_secondary_font))
        // Copies the array into a List, the form ArrayWheelAdapter takes, so entries appear on the
        // wheel in array order.
        val datas = data.map{it}
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).adapter = ArrayWheelAdapter(datas)
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).setOnItemSelectedListener{
            mPosition = it
        }

        // WATCHLIST opens on the second entry and every other type opens on the first. For
        // example, with three strings and WATCHLIST the second string is centred, and confirming
        // without scrolling reports 1.
        val defaultIndex = when(listType) {
            ListType.WATCHLIST -> 1
            else -> 0
        }
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).currentItem = defaultIndex
        // Seeded here so that confirming without scrolling reports the visible item and not a
        // stale value.
        mPosition = defaultIndex


        // 确认按钮
        findViewById<TextView>(AppResources.ViewIds.dialog_selector_sure).setOnClickListener {
            onSelectedListener!!.onSelected(mPosition)
            dismiss()
        }

        // 显示窗口
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = App.getInstance().screenWidth // 宽度
        // Full screen width and 35% of screen height, so a screen 2000 px tall gives a dialog 700
        // px tall.
        lp?.height = (App.getInstance().screenHeight * 0.35.toDouble()).toInt() // 高度
        dialogWindow?.attributes = lp
    }

    fun setTopbarTitle(title: String) {
        findViewById<TextView>(AppResources.ViewIds.dialog_selector_title).text = title
    }

    /**
     * Moves the wheel and the reported index together, so calling it after show replaces the
     * default that listType chose.
     */
    fun setCurrentIndex(position: Int) {
        findViewById<WheelView>(AppResources.ViewIds.wheel_view).currentItem = position
        mPosition = position
    }
}
