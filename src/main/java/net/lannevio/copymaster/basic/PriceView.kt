/*
 * Callbacks for a price and chart screen: live ticks and open prices per symbol, chart data given
 * as an Indicator with parallel value and index arrays, time-scale selection, chart alerts,
 * general dialogs tagged with an integer code, and a watchlist refresh.
 */
package net.lannevio.copymaster.basic

import com.lannevio.chart.library.Indicator
import com.lannevio.chart.library.Plot
import com.lannevio.chart.library.TimeScale
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.sqlite.OpenPrice

interface PriceView {

    fun updatePrice(price: RecievePriceTick, symbol: String)

    /**
     * digit comes with the price so the implementer can format it to that many places.
     */
    fun updateOpenPrice(price: OpenPrice, digit: Int)

    /**
     * refreshChart and updateChart take the same four arguments, so a caller can swap one for the
     * other without a compile error.
     */
    fun refreshChart(symbol:String, chart: Indicator, values: DoubleArray, indexes: IntArray)

    fun updateChart(symbol:String, data: Indicator, values: DoubleArray, indexes: IntArray)

    fun showChartIndex(symbol: String, index: TimeScale)

    /**
     * valueUp may be null, while valueDown may not.
     */
    fun showChartAlert(
        valueUp: String?,
        valueDown: String,
        indicator: TimeScale,
        setting: Plot
    )

    fun showMessage(
        title: String,
        message: String,
        flag: Boolean,
        textColor: TextColor,
        negativeText: String,
        positiveText: String,
        code: Int
    )

    fun setSymbol(symbol: String)

    fun updateWatchlistUI()
}
