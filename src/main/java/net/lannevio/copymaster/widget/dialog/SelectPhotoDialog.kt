/*
 * A bottom dialog with two option buttons and a cancel button. Tapping an option calls the
 * matching Callback method and then dismisses, while cancel only dismisses. The callback is fixed
 * at construction and is never null, so every option tap reaches it.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.marketmaster.appdemo2.R

/**
 * 图片来源选择
 */
class SelectPhotoDialog(context: Context, val callback: Callback) : IDialog(context, R.style.wheel_dialog2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_photo_selector)

        findViewById<TextView>(AppResources.ViewIds.dialog_spf_1).setOnClickListener {
            callback.onOptionOne()
            dismiss()
        }
        findViewById<TextView>(AppResources.ViewIds.dialog_spf_2).setOnClickListener {
            callback.onOptionTwo()
            dismiss()
        }
        // 取消
        findViewById<TextView>(AppResources.ViewIds.dialog_spf_cancel).setOnClickListener {
            dismiss()
        }

        // 显示窗口
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.gravity = Gravity.BOTTOM
        // 95% of screen width, so 1080 px becomes 1026 px; the height is not changed here.
        lp?.width = (App.getInstance().screenWidth.toFloat() * 0.95f).toInt() // 宽度
        dialogWindow?.attributes = lp
    }

    interface Callback {
        fun onOptionOne()
        fun onOptionTwo()
    }
}
