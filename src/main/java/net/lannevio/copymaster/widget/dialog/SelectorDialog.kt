/*
 * A dialog whose confirm button passes the dialog itself to Callback.onSure without dismissing it,
 * so closing after confirm is up to the callback, while cancel dismisses directly.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.marketmaster.appdemo2.R

/**
 * 选择器
 */
class SelectorDialog(context: Context, val callback: Callback) : IDialog(context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_selector)

        // 取消按钮
        findViewById<TextView>(AppResources.ViewIds.dialog_unit_cancel).setOnClickListener {
            dismiss()
        }

        // 确认按钮
        findViewById<TextView>(AppResources.ViewIds.dialog_unit_sure).setOnClickListener {
            // There is no dismiss here, because the callback receives this dialog and decides
            // whether to close it.
            callback.onSure(this)
        }

        setWidthRatio(0.9f)
    }


    interface Callback {
        fun onSure(dialog: SelectorDialog)
    }
}
