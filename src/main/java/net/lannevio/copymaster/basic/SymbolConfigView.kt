package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor

/** Modifying the stop-loss and take-profit of a position, under the name its presenter uses. */
typealias ModifyStoppedView = SymbolConfigView

/**
 * Calls for a symbol settings screen: name, label, hint and code text, the order amount with its
 * increment and decimal, a bid/ask quote with a digit count and colour, and the whole SymbolConfig
 * at once.
 */
interface SymbolConfigView {

    fun setSymbolName(symbolName: String)

    fun setLabel(label: String)

    fun setHint(hint: String)

    fun setCode(code: String)

    fun showSymbolPair(symbolName: String, code: String)

    fun showOrderAmount(orderType: EnOrderType, increment: Float, decimal: Float)

    /**
     * bid and ask arrive already as text; digits and priceColor travel alongside them.
     */
    fun showQuote(bid: String, ask: String, digits: Int, priceColor: TextColor)

    fun applySymbolConfig(symbolConfig: SymbolConfig)

    fun setPrecision(value: Int)

    /**
     * The scheme is passed as a raw Int named bit.
     */
    fun setColorScheme(bit: Int)

    fun setStopRealized(realized: String)
}
