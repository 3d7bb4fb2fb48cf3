/*
 * Shows one product's chart full screen, with a main and a sub chart view, a scale selector and
 * indicator pickers. The chart controller is built lazily on first use. load sets the plot type
 * and requests a series; when the controller reports the series loaded, applyIndicators clears
 * both views and sets the main and sub indicators named in major and sub. title, scale, plot,
 * major and sub are the shared state: initView seeds them from the extras, the scale buttons and
 * the indicator popup change them, and onBackPressed returns title, major and sub to the caller.
 * Event 10 price ticks for this product are passed to the controller.
 */
package net.lannevio.copymaster.activity.chart

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import chart.feed.data.model.ChartPriceTick
import com.lannevio.chart.library.ChartController
import com.lannevio.chart.library.ChartControllerBuilder
import com.lannevio.chart.library.ChartControllerListener
import com.lannevio.chart.library.Indicator
import com.lannevio.chart.library.MfChartView
import com.lannevio.chart.library.Plot
import com.lannevio.chart.library.TimeScale
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.presenter.ChartPresenter
import net.lannevio.copymaster.widget.PopUpIndicator
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

/**
 * The chart of ChartActivity over the whole screen. It takes the product code, the scale (its
 * button title and TimeScale ordinal) and the two indicator names as CHART_FULL_* extras, and on
 * back returns the title and indicator names chosen here, with RESULT_OK.
 */
class FullChartActivity : BaseActivity(), ChartControllerListener {

    // Button titles as ChartActivity's scale buttons name them; "Time" is the time-share line.
    private val scales = linkedMapOf(
        "Time" to TimeScale.FiveMinute, "1m" to TimeScale.Minute, "5m" to TimeScale.FiveMinute,
        "15m" to TimeScale.FifteenMinute, "30m" to TimeScale.ThirtyMinute, "H1" to TimeScale.Hourly,
        "H4" to TimeScale.FourHour, "Daily" to TimeScale.Daily, "W1" to TimeScale.Weekly, "MN" to TimeScale.Monthly
    )

    /**
     * Product code from the caller, or an empty string if none was passed.
     */
    private val productCode by lazy { intent.getStringExtra("CHART_FULL_METAL") ?: "" }
    /**
     * Chart symbol: the product's chartCode if the repository knows the product, else the entry in
     * the app's symbol-name map; it may be null.
     */
    private val chartCode by lazy {
        ProductRepository.findProduct(productCode)?.chartCode ?: App.getInstance().symbolNames[productCode]
    }

    private var title: String? = null
    private var major: String? = null
    private var sub: String? = null
    /**
     * Defaults used until initView reads the extras.
     */
    private var scale = TimeScale.Daily
    private var plot = Plot.KLine

    /**
     * Built on first access, with port 0 when chart_port is not numeric. The sub chart view is
     * attached to the same controller, which is why the indicator calls take a view id.
     */
    private val chartController: ChartController by lazy {
        ChartControllerBuilder(this, findViewById<MfChartView>(R.id.full_chart_view))
            .setListener(this)
            .setHost(App.getInstance().streamHosts)
            .setPort(App.getInstance().chart_port.toIntOrNull() ?: 0)
            .build().apply { addSubChart(findViewById<MfChartView>(R.id.full_chart_view2)) }
    }

    /**
     * Both indicator labels open this one popup. A choice updates major or sub and applies the
     * indicators again at once.
     */
    private val pop: PopUpIndicator by lazy {
        PopUpIndicator(this).apply {
            setIndicatorListener(object : PopUpIndicator.IndicatorListener {
                override fun onMajorSelected(indexName: String, index: Indicator) {
                    major = indexName
                    applyIndicators()
                }

                override fun onMinorSelected(indexName: String, index: Indicator) {
                    sub = indexName
                    applyIndicators()
                }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_full_chart

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        title = intent.getStringExtra("CHART_FULL_TYPE")
        major = intent.getStringExtra("CHART_FULL_INDEX")
        sub = intent.getStringExtra("CHART_FULL_SUBINDEX")
        // The scale extra is a TimeScale ordinal; an out-of-range value falls back to Daily.
        scale = TimeScale.values().getOrElse(intent.getIntExtra("CHART_FULL_SCALE", TimeScale.Daily.ordinal)) { TimeScale.Daily }
        // For any other title, including null, plot stays KLine.
        if (title == "Time") plot = Plot.TimeShare

        // Falls back to the raw product code when the repository has no product for it.
        findViewById<TextView>(R.id.top_bar_title).text =
            ProductRepository.findProduct(productCode)?.showName() ?: productCode
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.full_chart_major).setOnClickListener { pop.show() }
        findViewById<TextView>(R.id.full_chart_minor).setOnClickListener { pop.show() }
        showIndicatorNames()

        val group = findViewById<RadioGroup>(R.id.full_chart_scales)
        for ((text, value) in scales) {
            group.addView(RadioButton(this).apply {
                id = View.generateViewId()
                this.text = text
                // Checks the button whose title matches the one passed in; if none matches, no
                // button starts checked.
                isChecked = text == title
                // changeSeries updates title, so the scale chosen here is the one returned on
                // back.
                setOnClickListener { changeSeries(text, value) }
            })
        }
    }

    override fun initData() {
        // onStart runs this again on return; only the first call loads.
        if (!chartController.isSeriesLoaded()) load()
    }

    private fun changeSeries(text: String, value: TimeScale) {
        title = text
        scale = value
        // Only the "Time" button gives the time-share line.
        plot = if (text == "Time") Plot.TimeShare else Plot.KLine
        load()
    }

    private fun load() {
        // The plot is set before the series is requested. An exception from either call is shown
        // as a toast and does not end the screen.
        try {
            chartController.setPlot(plot)
            chartController.changeSeries(chartCode, scale)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(this, R.string.error_chart_load_02)
        }
    }

    private fun showIndicatorNames() {
        // A null name shows as an empty label.
        findViewById<TextView>(R.id.full_chart_major).text = major ?: ""
        findViewById<TextView>(R.id.full_chart_minor).text = sub ?: ""
    }

    /** Sets the named indicators with their saved parameters; the time share shows none. */
    private fun applyIndicators() {
        showIndicatorNames()
        // Both views are cleared before anything is set, so a name that matches no Indicator, or a
        // null name, leaves that view without an indicator.
        chartController.clearIndicators(R.id.full_chart_view)
        chartController.clearIndicators(R.id.full_chart_view2)
        val timeShare = plot == Plot.TimeShare
        // Hides the sub chart and its controls in time-share mode and shows them again for
        // candles.
        findViewById<View>(R.id.full_chart_sub_ctrl).visibility = if (timeShare) View.GONE else View.VISIBLE
        findViewById<View>(R.id.full_chart_view2).visibility = if (timeShare) View.GONE else View.VISIBLE
        if (timeShare) return
        // Names are matched exactly against Indicator enum names. The main indicator goes to the
        // controller's main view with no view id; the sub indicator goes to full_chart_view2.
        Indicator.values().firstOrNull { it.name == major }?.let {
            chartController.setMainIndicator(it.name, it, ChartPresenter.indicatorParams(it.name), IntArray(0))
        }
        Indicator.values().firstOrNull { it.name == sub }?.let {
            chartController.setSubIndicator(R.id.full_chart_view2, it.name, it, ChartPresenter.indicatorParams(it.name), IntArray(0))
        }
    }

    override fun onChangeSeriesComplete() {
        // Runs after every successful series load, so a scale change keeps the chosen indicators.
        applyIndicators()
    }

    override fun onChangeSeriesFail() {
        ToastUtils.show(this, R.string.error_chart_load_01)
    }

    override fun onGetAvailableSymbolsComplete(symbols: Array<String>) {
        // Falls back to the first symbol offered and keeps the current scale; an empty array
        // changes nothing.
        if (symbols.isNotEmpty()) chartController.changeSeries(symbols[0], scale)
    }

    override fun onUpdateChartsComplete(selectedDataSeries: HashMap<Int, HashMap<String, Array<Double>>>?) {
        // selectedDataSeries maps a view id to an indicator name to its values. Each value prints
        // with four decimals and NaN prints as "-", so [1.23456, NaN] gives "1.2346 -". A missing
        // map, view or name gives an empty string. format uses the default locale, so the decimal
        // mark may be a comma.
        fun text(viewId: Int, name: String?): String =
            selectedDataSeries?.get(viewId)?.get(name)?.joinToString(" ") { if (it.isNaN()) "-" else "%.4f".format(it) } ?: ""
        findViewById<TextView>(R.id.full_chart_major_values).text = text(R.id.full_chart_view, major)
        findViewById<TextView>(R.id.full_chart_minor_values).text = text(R.id.full_chart_view2, sub)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        if (data.code == 10) {
            val tick = data.msg as RecievePriceTick
            // Copied to a local because a lazy delegated property cannot be smart cast. When there
            // is no chart symbol, the tick is dropped.
            val code = chartCode
            // Ticks for other products are ignored.
            if (tick.symbol == productCode && code != null) {
                chartController.updateTick(ChartPriceTick(code, tick.bidStr, tick.askStr, tick.datetimeStamp))
            }
        }
    }

    override fun onBackPressed() {
        // The extras carry the state as last chosen here, even if nothing changed. The activity is
        // finished directly rather than through the default back handling.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("CHART_FULL_TYPE", title)
            putExtra("CHART_FULL_INDEX", major)
            putExtra("CHART_FULL_SUBINDEX", sub)
        })
        finish()
    }
}
