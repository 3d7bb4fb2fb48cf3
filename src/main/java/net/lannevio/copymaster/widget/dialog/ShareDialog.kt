/*
 * A bottom share sheet with six target buttons and a cancel button. Each target button sends its
 * own fixed code, 0 through 5, to onSelected and then dismisses. Cancel dismisses without
 * reporting anything. onSelected can be assigned any time before a tap; if it is null, a target
 * tap still closes the dialog but reports nothing.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.marketmaster.appdemo2.R

class ShareDialog(mContext: Context) : IDialog(mContext, R.style.wheel_dialog2) {

    /**
     * Optional, and read through a safe call at tap time, so it can be set or replaced even after
     * the dialog is shown.
     */
    var onSelected: OnSelected? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)


        findViewById<TextView>(AppResources.ViewIds.dialog_share_qq)
            .setOnClickListener {
                // The codes are plain integers that match by position the list on
                // onShareTargetSelected, so receivers must map them the same way.
                onSelected?.onShareTargetSelected(0)
                dismiss()
            }

        findViewById<TextView>(AppResources.ViewIds.dialog_share_weChat)
            .setOnClickListener {
                onSelected?.onShareTargetSelected(1)
                dismiss()
            }

        findViewById<TextView>(AppResources.ViewIds.dialog_share_sina)
            .setOnClickListener {
                onSelected?.onShareTargetSelected(2)
                dismiss()
            }

        findViewById<TextView>(AppResources.ViewIds.dialog_share_qzone)
            .setOnClickListener {
                onSelected?.onShareTargetSelected(3)
                dismiss()
            }

        // 朋友圈
        findViewById<TextView>(AppResources.ViewIds.dialog_share_circle)
            .setOnClickListener {
                onSelected?.onShareTargetSelected(4)
                dismiss()
            }

        // 支付宝
        findViewById<TextView>(AppResources.ViewIds.dialog_share_aliPay)
            .setOnClickListener {
                onSelected?.onShareTargetSelected(5)
                dismiss()
            }

        // 取消
        findViewById<TextView>(AppResources.ViewIds.dialog_share_cancel)
            .setOnClickListener {
                dismiss()
            }

        // window
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = App.getInstance().screenWidth // 宽度
        // Full screen width, with the height sized to the layout's content and the window pinned
        // to the bottom edge.
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        dialogWindow?.attributes = lp
    }

    interface OnSelected {
        fun onShareTargetSelected(target: Int)  // 目标平台 0-QQ 1-微信 2-新浪 3-QQ空间 4-朋友圈 5-支付宝
    }
}
