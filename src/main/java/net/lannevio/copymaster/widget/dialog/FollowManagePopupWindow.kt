/*
 * Shows a small 120dp-wide menu popup with two items, settings and positions. Each item notifies
 * the matching callback method and then closes the popup. The popup takes focus and closes on an
 * outside touch.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.marketmaster.appdemo2.R

/**
 * @Description: 跟单管理弹框
 */
class FollowManagePopupWindow(context: Context) : PopupWindow(context) {

    interface YMCallback {
        fun onSettings()
        fun onPositions()
    }

    var callback: YMCallback? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_follow_manage, null, false)
        contentView = view
        width = ConvertUtils.instance.dp2px(context,120f)
        isFocusable = true
        isOutsideTouchable = true
        // A fully transparent background, so only the inflated layout's own drawing is visible.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        update()

        // The callback runs before dismiss, so it sees the popup still showing; with no callback
        // set, the tap only closes the popup.
        view.findViewById<TextView>(R.id.pop_fm_settings).setOnClickListener {
            callback?.onSettings()
            dismiss()
        }
        view.findViewById<TextView>(R.id.pop_fm_positions).setOnClickListener {
            callback?.onPositions()
            dismiss()
        }
    }

}
