package net.lannevio.copymaster.presenter

import android.app.Activity
import android.content.Context
import com.lannevio.chart.library.ChartController
import com.lannevio.chart.library.ChartControllerBuilder
import com.lannevio.chart.library.ChartControllerListener
import com.lannevio.chart.library.Indicator
import com.lannevio.chart.library.MfChartView
import com.lannevio.chart.library.Plot
import com.lannevio.chart.library.TimeScale
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.PriceView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.marketmaster.appdemo2.R
import net.lannevio.tickcopy.sqlite.ChartIndexDao

/**
 * The chart screen's state: the product shown, the scale and plot of its series and its
 * indicators. Prices come from DataCache and the open prices of ProductRepository; the series is
 * loaded through the view's chart controller, addressed by the product's chart code.
 */
class ChartPresenter(view: PriceView) : BasePresenter<PriceView>() {

    private var symbol: String? = null
    private var currentScale: TimeScale = TimeScale.Daily
    private var currentPlot: Plot = Plot.KLine
    private var lastBid: Float? = null

    init {
        super.view = view
    }

    /** The chart controller for the main chart view, fed from the configured chart hosts. */
    fun createChartController(activity: Activity, chartView: MfChartView, listener: ChartControllerListener): ChartController =
        ChartControllerBuilder(activity, chartView)
            .setListener(listener)
            .setHost(App.getInstance().streamHosts)
            .setPort(App.getInstance().chart_port.toIntOrNull() ?: 0)
            .build()

    fun setSymbol(code: String) {
        if (code != symbol) lastBid = null
        symbol = code
    }

    fun selectedProduct(): Product? = symbol?.let { ProductRepository.findProduct(it) }

    fun productName(): String? = selectedProduct()?.let { it.showName() ?: it.code } ?: symbol

    /** The code the chart feed knows the product by. */
    private fun chartCode(): String? =
        selectedProduct()?.chartCode ?: symbol?.let { App.getInstance().symbolNames[it] }

    fun getScale(): TimeScale = currentScale

    fun setScale(scale: TimeScale) {
        currentScale = scale
    }

    fun getPlot(): Plot = currentPlot

    fun isTimeShare(plot: Plot): Boolean = currentPlot == plot

    /** Shows the cached open price and last tick, and loads the series if none is loaded yet. */
    fun loadPriceInfo() {
        val code = symbol ?: return
        ProductRepository.getOpenPrices()[code]?.let { view?.updateOpenPrice(it, digits()) }
        DataCache.instance.priceTicks[code]?.let { showTick(it) }
        chartCode()?.let { view?.showChartIndex(it, currentScale) }
    }

    /** Loads the series again at scale with plot; title is the "more" button's new text, if any. */
    fun changeSeries(title: String? = null, scale: TimeScale, plot: Plot = Plot.KLine) {
        currentScale = scale
        currentPlot = plot
        chartCode()?.let { view?.showChartAlert(title, it, scale, plot) }
    }

    /** The open price changed: shows it, and the change against it. */
    fun refreshChart() {
        val code = symbol ?: return
        ProductRepository.getOpenPrices()[code]?.let { view?.updateOpenPrice(it, digits()) }
        DataCache.instance.priceTicks[code]?.let { showTick(it) }
    }

    fun isValidTick(tick: RecievePriceTick): Boolean = tick.symbol == symbol

    fun updatePrice(tick: RecievePriceTick) {
        showTick(tick)
        chartCode()?.let { view?.updatePrice(tick, it) }
    }

    fun setMajorIndicator(name: String, indicator: Indicator) {
        view?.updateChart(name, indicator, indicatorParams(name), IntArray(0))
    }

    fun setMinorIndicator(name: String, indicator: Indicator) {
        view?.refreshChart(name, indicator, indicatorParams(name), IntArray(0))
    }

    /** Applies the indicators named by the two labels; a name that is no indicator is skipped. */
    fun updateIndicators(major: String, minor: String) {
        Indicator.values().firstOrNull { it.name == major }?.let { setMajorIndicator(major, it) }
        Indicator.values().firstOrNull { it.name == minor }?.let { setMinorIndicator(minor, it) }
    }

    /** label is "O", "H", "L" or "C"; values are the bar's open, high, low and close. */
    fun formatOhlcValue(context: Context, label: String, values: Array<Double>): String {
        val index = "OHLC".indexOf(label)
        val title = when (label) {
            "O" -> context.getString(R.string.chart_tips1)
            "H" -> context.getString(R.string.chart_tips3)
            "L" -> context.getString(R.string.chart_tips4)
            else -> context.getString(R.string.chart_tips2)
        }
        return title + (values.getOrNull(index)?.let { format(it) } ?: "-")
    }

    /** The indicator's name and its lines' values at the selected bar. */
    fun formatIndicator(entry: Map.Entry<String, Array<Double>>): String =
        entry.key + " " + entry.value.joinToString(" ") { format(it) }

    private fun format(value: Double?): String =
        if (value == null || value.isNaN()) "-" else "%.${digits()}f".format(value)

    /** The symbol's digits, else the decimals of its last bid text, else 2. */
    private fun digits(): Int {
        val code = symbol ?: return 2
        DataCache.getSymbolConfigs()[code]?.let { return it.digits }
        val bidStr = DataCache.instance.priceTicks[code]?.bidStr ?: ""
        return if (bidStr.contains('.')) bidStr.length - bidStr.indexOf('.') - 1 else 2
    }

    /**
     * Shows a tick: the bid as the last price, its change against the open price in percent, the
     * ask as the buy price and the bid as the sell price. The flash is up when the bid rose against
     * the previous tick (or, for the first one, when the change is not negative).
     */
    private fun showTick(tick: RecievePriceTick) {
        val digits = digits()
        val change = tick.getChangePrice(ProductRepository.getOpenPrices()[tick.symbol])
        val rise = lastBid?.let { tick.bid >= it } ?: (change >= 0)
        lastBid = tick.bid
        val changeText = (if (change > 0) "+" else "") + "%.2f%%".format(change)
        val color = when {
            change > 0 -> TextColor.RISE
            change < 0 -> TextColor.FALL
            else -> TextColor.BLACK
        }
        view?.showMessage(
            "%.${digits}f".format(tick.bid),
            changeText,
            rise,
            color,
            tick.askStr.ifEmpty { "%.${digits}f".format(tick.ask) },
            tick.bidStr.ifEmpty { "%.${digits}f".format(tick.bid) },
            0
        )
    }

    companion object {
        /** The parameters saved for the indicator name in the ChartIndex table; empty for its defaults. */
        fun indicatorParams(name: String): DoubleArray {
            val saved = App.getInstance().daoSession.chartIndexDao.queryBuilder()
                .where(ChartIndexDao.Properties.Name.eq(name)).list().firstOrNull()?.params
            return saved?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.toDoubleArray() ?: DoubleArray(0)
        }
    }
}
