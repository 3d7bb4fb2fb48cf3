/*
 * Calls for an order screen: text slots for title, subtitle, note, warning, reminder and tip, the
 * symbol, the order type with its increment, toasts and dialogs, order detail and remark, and a
 * price alert.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.TextColor

interface OrderView {

    fun showTitle(title: String)

    fun showSubtitle(subtitle: String)

    fun showNote(note: String)

    fun showWarning(warning: String)

    fun showReminder(reminder: String)

    fun showTip(tip: String)

    fun showSymbol(symbolName: String)

    fun showOrderType(orderType: EnOrderType, increment: Float)

    fun showToast(message: String)

    fun showDialog(value: String, message: String)

    /**
     * All six arguments are passed by position, and five of them are Strings, so swapping two of
     * them still compiles; keep the order exactly.
     */
    fun showOrderDetail(
        value: String,
        symbol: String,
        state: Int,
        value1: String,
        value2: String,
        value3: String
    )

    fun showOrderRemark(symbol: String, remark: String)

    /**
     * Mixes three Strings with a Float, a TextColor and an Int; the String arguments are just as
     * easy to swap by mistake.
     */
    fun showPriceAlert(
        value: String,
        value1: Float,
        textColor: TextColor,
        title: String,
        message: String,
        value2: Int
    )
}
