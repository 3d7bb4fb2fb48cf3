package net.lannevio.copymaster.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Trading settings of one contract. The gateway sends them as JSON ("C" records, merged with the
 * "G" group records of [GroupSymbolConfig]); the MF service builds them from its product info.
 * [isTrading] 0 means the contract can be traded. [spreadDiff] is the spread, in points, that
 * [calcBid] and [calcAsk] add around the raw quote.
 */
class SymbolConfig(
    var symbol: String = "",
    var path: String = "",
    var type: Int = 0,
    var digits: Int = 0,
    var stopLimitPrice: Float = 0f,
    var contractSize: Double = 0.0,
    var volumeMin: Double = 0.0,
    var volumeMax: Double = 0.0,
    var volumeStep: Double = 0.0,
    var stopLimitPoint: Int = 0,
    var offset: Double = 0.0,
    var enable: Int = 0,
    var tickStep: Float = 0f,
    var point: Float = 0f,
    var flag: String = "",
    var isTrading: Int = 0,
    var sortOrder: Int = 0
) : Serializable {
    var spreadDiff: Int = 0
    var counterCurrency: String? = null

    /** A contract's own settings; the group settings already applied ([coverGroup]) stay. */
    fun coverConfig(c: SymbolConfig) {
        symbol = c.symbol; path = c.path; type = c.type; digits = c.digits
        contractSize = c.contractSize; offset = c.offset; enable = c.enable; tickStep = c.tickStep
        point = c.point; sortOrder = c.sortOrder; counterCurrency = c.counterCurrency
    }

    /** Applies the settings of a group whose path pattern matched this contract. */
    fun coverGroup(g: GroupSymbolConfig) {
        spreadDiff = g.spreadDiff; stopLimitPoint = g.stopLimitPoint; stopLimitPrice = g.stopLimitPrice
        volumeMin = g.volumeMin; volumeMax = g.volumeMax; volumeStep = g.volumeStep
        isTrading = g.isTrading
        flag = "G"
    }

    /** Bid after the lower half of the spread, e.g. 1.10000 with spread 3 and digits 5 gives 1.09999. */
    fun calcBid(bid: Float): Float = BigDecimal(bid.toString()).subtract(points(spreadDiff / 2)).toFloat()

    /** Ask after the upper half of the spread, e.g. 1.10000 with spread 3 and digits 5 gives 1.10002. */
    fun calcAsk(ask: Float): Float = BigDecimal(ask.toString()).add(points(spreadDiff - spreadDiff / 2)).toFloat()

    private fun points(n: Int): BigDecimal = BigDecimal(n).movePointLeft(digits)
}

/** Settings the gateway sends for every contract whose path matches [pathStr] (a regex). */
class GroupSymbolConfig(
    val pathStr: String = "",
    val spreadDiff: Int = 0,
    val stopLimitPoint: Int = 0,
    val stopLimitPrice: Float = 0f,
    val volumeMin: Double = 0.0,
    val volumeMax: Double = 0.0,
    val volumeStep: Double = 0.0,
    val isTrading: Int = 0
)
