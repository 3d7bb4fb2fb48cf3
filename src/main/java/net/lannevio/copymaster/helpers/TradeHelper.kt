/*
 * Sorts order command codes by side and converts prices from a symbol's counter currency into the
 * account's settlement currency, using cached ticks.
 */
package net.lannevio.copymaster.helpers

import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.bean.EnOrderType
import java.math.BigDecimal

object TradeHelper {
    /** The object itself, for the callers that write `TradeHelper.instance`. */
    @JvmField val instance = this

    fun isBuySideType(cmd: Int): Boolean {
        // cmd is an ordinal into EnOrderType. Any value outside its range throws.
        val enOrderType = EnOrderType.values()[cmd]

        return when (enOrderType) {
            EnOrderType.OP_BUY, EnOrderType.OP_BUY_STOP, EnOrderType.OP_BUY_LIMIT -> {
                true
            }
            else -> false
        }
    }

    fun convertToSettleCurrency(contractCode: String,
                                price: Double): BigDecimal {
        var result = price
        val settleCurrency = DataCache.instance.account?.settleCurr ?: "USD"
        val symConfig = DataCache.getSymbolConfigs()[contractCode]
        // If the symbol has no config, the counter currency equals the settlement currency, so no
        // conversion happens.
        val counterCurrency = symConfig?.counterCurrency ?: settleCurrency

        if (counterCurrency != settleCurrency) {

            //1. always use the bid price...
            val convertSymbol = settleCurrency + counterCurrency
            val currentTick = DataCache.instance.priceTicks[convertSymbol]
            val inverseSymbol = counterCurrency + settleCurrency
            val inverseTick = DataCache.instance.priceTicks[inverseSymbol]
            // For example, with settlement USD and counter JPY, a price of 15000 and a USDJPY bid
            // of 150 give 100. If neither pair has a tick, the price is returned unchanged.
            if (currentTick != null) {
                result /= currentTick.bid.toDouble()
            } else if (inverseTick != null) {
                result *= inverseTick.bid.toDouble()
            } // only the direct or inverse pair is used
        }

        // Building from toString keeps the double's short decimal form, not its exact binary
        // value.
        return BigDecimal(result.toString())
    }

}
