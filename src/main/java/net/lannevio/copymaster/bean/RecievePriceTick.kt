package net.lannevio.copymaster.bean

import net.lannevio.copymaster.sqlite.OpenPrice

/**
 * The latest bid and ask of a contract. [datetimeStamp] is in epoch seconds; the up-or-down
 * flags are 1, -1 or 0 against the previous tick.
 */
class RecievePriceTick(
    val symbol: String = "",
    val name: String = "",
    var bid: Float = 0f,
    var ask: Float = 0f,
    val datetimeStamp: Long = 0,
    var bidStr: String = "",
    var askStr: String = "",
    var askUpOrDown: Int = 0,
    var bidUpOrDown: Int = 0,
    var priceTag: String = ""
) {
    /** Change of the bid against the open price, or 0 without one. */
    fun getChangePrice(openPrice: OpenPrice?): Float = openPrice?.calChangePrice(bid) ?: 0f
}
