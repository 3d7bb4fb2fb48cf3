package net.lannevio.copymaster.basic

import android.widget.TextView
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.helpers.TextColorHelper

/** Shows a profit with [format] and colours it by its sign: rise above 0, fall below, black at 0. */
fun setProfitText(view: TextView, format: String, profit: Double) {
    view.text = String.format(format, profit)
    val color = when {
        profit > 0 -> TextColor.RISE
        profit < 0 -> TextColor.FALL
        else -> TextColor.BLACK
    }
    TextColorHelper.setTextColors(view.context, color, view)
}
