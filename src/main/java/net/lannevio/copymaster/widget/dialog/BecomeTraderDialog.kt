/*
 * Shows a dialog at 90% of the screen width whose cancel and close buttons dismiss it, while the
 * confirm button passes the dialog itself to the caller's callback. Confirm does not dismiss, so
 * the callback decides whether and when the dialog closes.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.marketmaster.appdemo2.R

/**
 * @Description: 成为交易员展示
 */
class BecomeTraderDialog(context: Context) : IDialog(context, R.style.wheel_dialog2) {

    /**
     * Assign before the user can tap confirm; while it is null, confirm does nothing.
     */
    var callback: YMCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_become_trader)
        setWidthRatio(0.9f)

        findViewById<TextView>(AppResources.ViewIds.dialog_bt_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(AppResources.ViewIds.dialog_bt_sure).setOnClickListener { callback?.onConfirm(this) }
        findViewById<ImageView>(AppResources.ViewIds.dialog_bt_close).setOnClickListener { dismiss() }
    }

    interface YMCallback {
        fun onConfirm(type: BecomeTraderDialog)
    }

}
