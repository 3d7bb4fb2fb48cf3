/*
 * Shows the notification guide layout at nine tenths of the window width. One listener serves both
 * buttons, so the receiver tells them apart by the clicked view. A null context fails at
 * construction, in requireNotNull.
 */
package net.lannevio.copymaster.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import net.lannevio.copymaster.live.listener.ItemClickListener
import net.lannevio.copymaster.widget.dialog.IDialog
import net.lannevio.marketmaster.appdemo2.R

/** Asks the user to turn notifications on: "cancel" (tv_cancel) or "go to settings" (tv_define); both close it. */
class NotificationGuideDialog(context: Context?) : IDialog(requireNotNull(context)) {
    /**
     * Optional: without a listener, either button still closes the dialog.
     */
    private var clickListener: ItemClickListener? = null

    fun setClickListener(listener: ItemClickListener) {
        clickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notification_guide)
        val onClick = View.OnClickListener { view ->
            dismiss()
            clickListener?.onClickView(view, this)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(onClick)
        findViewById<TextView>(R.id.tv_define).setOnClickListener(onClick)
        setWidthRatio(0.9f)
    }
}
