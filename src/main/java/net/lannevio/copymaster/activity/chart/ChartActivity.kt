/*
 * Shows a live price chart for one product, taking the product code from an intent extra. When the
 * symbol is neither subscribed nor being force-loaded, initView only asks the service for price
 * info and initData does nothing; the event-128 handler later reruns both with isLoadPriceInfo
 * set. Loading a series disables the timeframe buttons and shows the PleaseWait overlay, and the
 * controller's completion or failure callback restores them. Price ticks arrive on EventBus code
 * 10 and, through the presenter, reach updatePrice as ChartPriceTick updates. Indicator choices
 * live in the MajorIndicators and MinorIndicators labels, which later steps read back.
 */
package net.lannevio.copymaster.activity.chart

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import chart.feed.data.model.ChartPriceTick
import com.lannevio.chart.library.ChartController
import com.lannevio.chart.library.ChartControllerListener
import com.lannevio.chart.library.Indicator
import com.lannevio.chart.library.MfChartView
import com.lannevio.chart.library.Plot
import com.lannevio.chart.library.TimeScale
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.activity.trade.BourseActivity
import net.lannevio.copymaster.activity.watchlist.SearchContractActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.PriceView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.FromActivity
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.ToastUtils as HelperToastUtils
import net.lannevio.copymaster.presenter.ChartPresenter
import net.lannevio.copymaster.sqlite.OpenPrice
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.PopUpIndicator
import net.lannevio.copymaster.widget.dialog.HintOfLoveDialog
import net.lannevio.copymaster.widget.dialog.PopItemSelector
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the presenter's view (PriceView) and as the chart library's listener, so display updates
 * and series-load results both come back into this activity.
 */
class ChartActivity : BasicMvpActivity<ChartPresenter>(), PriceView
    ,
    ChartControllerListener {

    companion object {
        /**
         * onActivityResult applies the full chart screen's returned values only when it sees this
         * code together with RESULT_OK.
         */
        private const val fullChartRequestCode = 0x100
        /**
         * start writes this key and productCode reads it, so both must use the same value.
         */
        private const val productCodeExtraKey = "CHART_PRODUCT_CODE"

        // Opens the chart screen for the given product code
        fun start(context: Context, productCode: String) {
            val intent = Intent(context, ChartActivity::class.java).apply {
                putExtra(productCodeExtraKey, productCode)
            }
            context.startActivity(intent)
        }
    }

    // The no-argument Handler binds to the looper of the thread that creates the activity, the
    // main thread, so the runnable below runs on the UI thread.
    val handler = Handler()
    // Resets the sale price to the main_content color. showMessage posts this 500 ms after tinting
    // the price, so the rise or fall color shows only briefly.
    val runnable = Runnable {
        findViewById<TextView>(R.id.lme_top_sale).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.main_content
            )
        )
    }

    // Built on first use because it needs the presenter and the inflated chartView. The first
    // access, addSubChart in initView, must come after both exist.
    private val chartController: ChartController by lazy {
        mvpPresenter!!.createChartController(
            this, findViewById<MfChartView>(
                R.id.chartView
            ), this
        )
    }

    // Opened when a logged-out user taps buy, sell or the watchlist icon. For buy and sell it
    // opens only if App's dirty flag is false.
    private val dialog by lazy { HintOfLoveDialog(this) }

    private var enableToast: Boolean = true
    // Set by the first successful series load. onResume reapplies the indicators only after that.
    private var isLoadSuccess: Boolean = false

    // True only while event 128 is handled. It forces initView and initData down the loaded branch
    // even if isSymbolSubscribed still returns false.
    private var isLoadPriceInfo: Boolean = false
    // Records whether the last watchlist tap was meant to add the product. Event 113 uses it to
    // choose between the added and removed toasts.
    private var watchlistIsAdded: Boolean = false
    // False between onPause and onResume. While false, watchlist toasts are suppressed, but event
    // 113 still updates the icon.
    private var isChangeIcon: Boolean = true

    // The activity must be opened with the extra that start sets; the !! throws on first access if
    // it is missing.
    private val productCode by lazy { intent.getStringExtra(productCodeExtraKey)!! }

    // Logged-in users see repository products that have a key in DataCache's symbol configs, in
    // the repository's order. Logged-out users see App's viewable products. Being lazy, the list
    // is fixed at first use, so a later login does not change it.
    private val productArray by lazy {
        if (App.getInstance().isLoggedIn) {
            ProductRepository.getProductList().filter { product ->
                DataCache.getSymbolConfigs().keys.any { product.code == it }
            }
        } else {
            App.getInstance().viewableProducts
        }
    }

    // Picking a product sets it as the symbol, then reloads with a null first argument and the
    // presenter's current scale and plot. The new product therefore opens on the same timeframe
    // and plot type.
    private val kindDialog by lazy {
        PopItemSelector<Product>(this, productArray)
            .setOnSelectedListener(object : PopItemSelector.OnSelectedListener<Product> {
                override fun onSelected(item: Product) {
                    mvpPresenter?.setSymbol(item.code)
                    mvpPresenter?.changeSeries(
                        null,
                        mvpPresenter!!.getScale(),
                        mvpPresenter!!.getPlot()
                    )
                }
            })
    }

    // Each selection writes the indicator name into its label before telling the presenter. Zoom,
    // Settings, onResume and onChangeSeriesComplete later read that label text back as the current
    // choice.
    private val pop: PopUpIndicator by lazy {
        PopUpIndicator(this@ChartActivity).apply {
            setIndicatorListener(object : PopUpIndicator.IndicatorListener {
                override fun onMajorSelected(
                    indexName: String,
                    index: Indicator
                ) {
                    this@ChartActivity.findViewById<TextView>(R.id.MajorIndicators).setText(
                        indexName
                    )
                    mvpPresenter?.setMajorIndicator(indexName, index)
                }

                override fun onMinorSelected(
                    indexName: String,
                    index: Indicator
                ) {
                    this@ChartActivity.findViewById<TextView>(R.id.MinorIndicators).setText(
                        indexName
                    )
                    mvpPresenter?.setMinorIndicator(indexName, index)
                }
            })
        }
    }

    // These four pass a label together with the scale, while the radio group handlers in initData
    // pass only named scale and plot arguments.
    fun ClickH1(view: View) = mvpPresenter?.changeSeries("H1", TimeScale.Hourly)

    fun ClickH4(view: View) = mvpPresenter?.changeSeries("H4", TimeScale.FourHour)

    fun ClickMN(view: View) = mvpPresenter?.changeSeries("MN", TimeScale.Monthly)

    fun ClickW1(view: View) = mvpPresenter?.changeSeries("W1", TimeScale.Weekly)

    override fun getLayoutId(): Int {
        return R.layout.activity_lme_realtime
    }

    override fun createPresenter(): ChartPresenter? {
        return ChartPresenter(this)
    }

    // Runs only once price info is available; otherwise the event-128 handler calls it again
    // later. Each timeframe button maps to one scale, and only the time button also switches the
    // plot to TimeShare. The scale starts at Daily.
    override fun initData() {
        if (App.getInstance().isSymbolSubscribed(productCode) || isLoadPriceInfo) {
            mvpPresenter?.loadPriceInfo()
            findViewById<RadioGroup>(R.id.lme_mid_group).setOnCheckedChangeListener(
                object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, id: Int) {
                        when (id) {
                            R.id.lme_mid_time -> {
                                mvpPresenter?.changeSeries(scale = TimeScale.FiveMinute, plot = Plot.TimeShare)
                            }
                            R.id.lme_mid_m30 -> {
                                mvpPresenter?.changeSeries(scale = TimeScale.ThirtyMinute)
                            }
                            R.id.lme_mid_m15 -> {
                                mvpPresenter?.changeSeries(scale = TimeScale.FifteenMinute)
                            }
                            R.id.lme_mid_daily -> {
                                mvpPresenter?.changeSeries(scale = TimeScale.Daily)
                            }
                            R.id.lme_mid_m1 -> {
                                mvpPresenter?.changeSeries(scale = TimeScale.Minute)
                            }
                            R.id.lme_mid_m5 -> {
                                mvpPresenter?.changeSeries(scale = TimeScale.FiveMinute)
                            }
                        }
                    }
                })
            // With clearOnLogout set, the time-share button is hidden and weightSum becomes 6, so
            // the remaining buttons share the width.
            if (App.getInstance().clearOnLogout) {
                findViewById<RadioButton>(R.id.lme_mid_time).visibility =
                    View.GONE
                findViewById<RadioGroup>(R.id.lme_mid_group).weightSum = 6f
            }
            // The "more" button only shows or hides the ll3 panel; it does not load a series by
            // itself.
            findViewById<RadioButton>(R.id.lme_mid_more).setOnClickListener {
                findViewById<LinearLayout>(R.id.ll3).visibility =
                    if (findViewById<LinearLayout>(R.id.ll3).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            mvpPresenter?.setScale(TimeScale.Daily)
        }
    }

    // If the symbol is not subscribed and loading is not forced, it sends only the price-info
    // request and wires no views. The loaded path must set the symbol before productName and
    // selectedProduct are read.
    override fun initView() {
        if (!App.getInstance().isSymbolSubscribed(productCode) && !isLoadPriceInfo) {
            ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).requestPriceInfo(productCode)
        } else {
            mvpPresenter?.setSymbol(productCode)

            findViewById<TextView>(R.id.tv_name).text = mvpPresenter?.productName()
            // confirmOrders decides whether the buy/sell action bar appears.
            if (App.getInstance().confirmOrders) {
                findViewById<LinearLayout>(R.id.ll_action).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_action).visibility = View.GONE
            }


            findViewById<ImageView>(R.id.top_bar_back).setOnClickListener {
                onBackPressed()
            }
            findViewById<ImageView>(R.id.top_bar_mode).setOnClickListener {
                ToastUtils.show(this@ChartActivity, R.string.change_model)
            }
            // Packs the current indicator labels, the checked timeframe button's text, the product
            // code and the scale ordinal for FullChartActivity. onActivityResult reads the edited
            // values back.
            findViewById<ImageView>(R.id.Zoom).setOnClickListener {
                val major =
                    findViewById<TextView>(R.id.MajorIndicators).text.toString()
                val sub =
                    findViewById<TextView>(R.id.MinorIndicators).text.toString()
                val time =
                    (findViewById<View>(findViewById<RadioGroup>(R.id.lme_mid_group).checkedRadioButtonId) as RadioButton).text.toString()
                Intent(this@ChartActivity, FullChartActivity::class.java).apply {
                    putExtra(
                        "CHART_FULL_METAL",
                        mvpPresenter?.selectedProduct()?.code
                    )
                    putExtra("CHART_FULL_TYPE", time)
                    putExtra("CHART_FULL_INDEX", major)
                    putExtra("CHART_FULL_SUBINDEX", sub)
                    // The scale is sent as an enum ordinal, so the receiver must decode it against
                    // the same TimeScale order.
                    putExtra("CHART_FULL_SCALE", mvpPresenter?.getScale()?.ordinal)
                    startActivityForResult(this, fullChartRequestCode)
                }
            }
            // Logged-in users go to the order screen with the selected product, which must be
            // non-null here. Logged-out users get the dialog unless dirty is set, and then the tap
            // does nothing.
            findViewById<RelativeLayout>(R.id.lme_btm_sell).setOnClickListener {
                if (App.getInstance().isLoggedIn) {
                    BourseActivity.start(
                        this@ChartActivity, EnOrderType.OP_SELL,
                        mvpPresenter?.selectedProduct()!!
                    )
                } else if (!App.getInstance().dirty) {
                    dialog.show()
                }
            }
            findViewById<RelativeLayout>(R.id.lme_btm_buy).setOnClickListener {
                if (App.getInstance().isLoggedIn) {
                    BourseActivity.start(
                        this@ChartActivity, EnOrderType.OP_BUY,
                        mvpPresenter?.selectedProduct()!!
                    )
                } else if (!App.getInstance().dirty) {
                    dialog.show()
                }
            }

            // Both labels open the same popup, which decides by its own callbacks whether a major
            // or minor indicator was picked.
            findViewById<TextView>(R.id.MajorIndicators).setOnClickListener {
                pop.show()
            }
            findViewById<TextView>(R.id.MinorIndicators).setOnClickListener {
                pop.show()
            }
            // Opens the indicator settings for the indicator named by the current major label; the
            // minor button below does the same for the minor label.
            findViewById<ImageView>(R.id.Settings).setOnClickListener {
                ChartIndexActivity.start(
                    this@ChartActivity,
                    findViewById<TextView>(R.id.MajorIndicators).text.toString()
                )
            }
            findViewById<ImageView>(R.id.MinorSettings).setOnClickListener {
                ChartIndexActivity.start(
                    this@ChartActivity,
                    findViewById<TextView>(R.id.MinorIndicators).text.toString()
                )
            }

            // The watchlist and search buttons are shown and wired only when useBackupService is
            // set; otherwise both are hidden.
            if (App.getInstance().useBackupService) {
                findViewById<ImageView>(R.id.iv_watchlist).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.top_bar_search).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.iv_watchlist).setOnClickListener {
                    if (App.getInstance().isLoggedIn) {
                        // Membership is checked on a copy before toggling. For example, if the
                        // product is absent, watchlistIsAdded becomes true, so a later event 113
                        // carrying true shows watchlist_added.
                        val watchlist = ArrayList(QuoteManager.getInstance().watchlistSymbols)
                        watchlistIsAdded = !watchlist.contains(productCode)
                        ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).toggleWatchlist(productCode)
                    } else {
                        dialog.show()
                    }
                }
                // Sets the icon from the current watchlist before any toggle happens.
                updateWatchlistIcon()
                findViewById<ImageView>(R.id.top_bar_search).setOnClickListener {
                    // The chart closes before search opens, so search does not return here. It
                    // receives the CHART origin and the product code.
                    finish()
                    SearchContractActivity.launch(
                        this,
                        FromActivity.CHART,
                        productCode
                    )
                }
            } else {
                findViewById<ImageView>(R.id.iv_watchlist).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.top_bar_search).visibility =
                    View.GONE
            }

            // Registers the second chart view with the controller. refreshChart and
            // clearIndicators then address it by its view id.
            chartController.addSubChart(
                findViewById<MfChartView>(
                    R.id.chartView2
                )
            )
            // The timeframe buttons stay disabled until the first load ends;
            // onChangeSeriesComplete and onChangeSeriesFail enable them again.
            val group = findViewById<RadioGroup>(R.id.lme_mid_group)
            for (i in 0 until group.childCount) {
                group.getChildAt(i).isEnabled = false
            }
            // Consume clicks on the overlays so they don't reach the views below
            findViewById<LinearLayout>(R.id.PleaseWait).setOnClickListener { }
            findViewById<LinearLayout>(R.id.OHLC).setOnClickListener { }
        }
    }

    // EventBus throws if an already registered subscriber registers again, so the check keeps this
    // idempotent.
    override fun initialize() {
        super.initialize()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    // When no timeframe comes back, it falls back to the daily button's text. Each button whose
    // text matches gets checked, which fires the group listener and reloads the series. With no
    // match, the text goes onto the more button, which is checked. Indicator labels are only
    // written here; onResume, which follows, applies them.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == fullChartRequestCode && resultCode == Activity.RESULT_OK) {
            val time =
                data?.getStringExtra("CHART_FULL_TYPE")
                    ?: findViewById<RadioButton>(R.id.lme_mid_daily).text.toString()
            val major = data?.getStringExtra("CHART_FULL_INDEX")
            val sub = data?.getStringExtra("CHART_FULL_SUBINDEX")
            var hasRadio = false
            val group = findViewById<RadioGroup>(R.id.lme_mid_group)
            for (b in 0 until group.childCount) {
                val v = group.getChildAt(b)
                if (v is RadioButton) {
                    if (v.text.toString() == time) {
                        hasRadio = true
                        v.isChecked = true
                    }
                }
            }

            if (!hasRadio) {
                findViewById<RadioButton>(R.id.lme_mid_more).text = time
                findViewById<RadioButton>(R.id.lme_mid_more).isChecked = true
            }
            findViewById<TextView>(R.id.MajorIndicators).text = major
            findViewById<TextView>(R.id.MinorIndicators).text = sub
        }
    }

    // Shows list_fav_add when the product is on the watchlist and list_fav when it is not, reading
    // a copy of QuoteManager's current list.
    fun updateWatchlistIcon() {
        val watchlist = ArrayList(QuoteManager.getInstance().watchlistSymbols)
        if (watchlist.contains(productCode)) {
            findViewById<ImageView>(R.id.iv_watchlist).setImageResource(R.drawable.list_fav_add)
        } else {
            findViewById<ImageView>(R.id.iv_watchlist).setImageResource(R.drawable.list_fav)
        }
    }


    // Closes the screen, then posts event 53 for other subscribers.
    override fun onBackPressed() {
        finish()
        EventBus.getDefault().post(MessageEvent(53, ""))
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Runs on the main thread, so every branch may touch views. Codes not listed here are left to
    // the superclass call.
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        when (data.code) {
            // initView must run first, since it sets the symbol before initData loads price info.
            // The flag is cleared afterwards so later lifecycle calls check subscription again.
            128 -> {
                isLoadPriceInfo = true
                initView()
                initData()
                isLoadPriceInfo = false
            }

            // Ticks are used when logged in, or when QuoteManager's symbols contain this product.
            // The payload must be a RecievePriceTick, and the presenter rejects ticks it considers
            // invalid.
            10 -> {
                if (App.getInstance().isLoggedIn || QuoteManager.getInstance().symbols
                        .contains(productCode)
                ) {
                    val tick = data.msg as RecievePriceTick
                    if (mvpPresenter!!.isValidTick(tick)) {
                        mvpPresenter?.updatePrice(tick)
                    }
                }
            }

            // The payload must be a Boolean. True shows the added or removed toast by
            // watchlistIsAdded, and false shows the limit toast. The icon is refreshed even when
            // toasts are suppressed.
            113 -> {
                val isAdded = data.msg as Boolean
                if (isChangeIcon) {
                    if (isAdded) {
                        HelperToastUtils.show(getString(if (watchlistIsAdded) R.string.watchlist_added else R.string.watchlist_removed))
                    } else {
                        HelperToastUtils.show(getString(R.string.watchlist_add_max))
                    }
                }
                updateWatchlistIcon()
            }

            // These codes only show a toast while the screen is in the foreground.
            114 -> if (isChangeIcon) HelperToastUtils.show(getString(R.string.watchlist_add_max))
            116 -> if (isChangeIcon) HelperToastUtils.show(getString(R.string.watchlist_add_position))
            117 -> if (isChangeIcon) HelperToastUtils.show(getString(R.string.watchlist_add_order))
            11 -> mvpPresenter?.refreshChart()
        }
    }

    override fun onPause() {
        super.onPause()
        isChangeIcon = false
    }

    // The watchlist may have changed on another screen, so the icon is refreshed here. The
    // indicator labels, possibly changed by FullChartActivity or the settings screen, are
    // reapplied only after a successful load and only outside the time-share plot.
    override fun onResume() {
        super.onResume()
        updateWatchlistIcon()
        isChangeIcon = true
        if (isLoadSuccess && !mvpPresenter!!.isTimeShare(Plot.TimeShare)) {
            val mIndicatorTag =
                findViewById<TextView>(R.id.MajorIndicators).text.toString()
            val mSubIndicatorTag =
                findViewById<TextView>(R.id.MinorIndicators).text.toString()
            mvpPresenter?.updateIndicators(mIndicatorTag, mSubIndicatorTag)
        }
    }

    // Enables every timeframe button; with no children, j is -1 and the loop is skipped.
    // Time-share mode hides the second chart and its controls and swaps ll5 for ll5_2. Other plots
    // show them and reapply the indicators from the labels.
    override fun onChangeSeriesComplete() {
        run {
            var i = 0

            val j = findViewById<RadioGroup>(R.id.lme_mid_group).childCount - 1
            if (j >= 0) while (true) {
                findViewById<RadioGroup>(R.id.lme_mid_group).getChildAt(i).isEnabled =
                    true
                if (i == j) break
                i++
            }
        }

        isLoadSuccess = true

        findViewById<LinearLayout>(R.id.PleaseWait).setVisibility(View.INVISIBLE)
        if (mvpPresenter!!.isTimeShare(Plot.TimeShare)) {
            findViewById<MfChartView>(R.id.chartView2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.SecondChartViewCtrl).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.ll5).visibility = View.GONE
            findViewById<View>(R.id.ll5_2).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll5).visibility = View.VISIBLE
            findViewById<View>(R.id.ll5_2).visibility = View.GONE
            findViewById<MfChartView>(R.id.chartView2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.SecondChartViewCtrl).visibility =
                View.VISIBLE
            val mIndicatorTag =
                findViewById<TextView>(R.id.MajorIndicators).text.toString()
            val mSubIndicatorTag =
                findViewById<TextView>(R.id.MinorIndicators).text.toString()
            mvpPresenter?.updateIndicators(mIndicatorTag, mSubIndicatorTag)
        }
    }

    // Re-enables the buttons and hides the overlay so the user can try again. It resets the
    // presenter's scale to Daily without starting a new load.
    override fun onChangeSeriesFail() {
        Logger.log("onChangeSeriesFail")
        ToastUtils.show(this, R.string.error_chart_load_01)
        val group = findViewById<RadioGroup>(R.id.lme_mid_group)
        for (i in 0 until group.childCount) group.getChildAt(i).isEnabled = true
        findViewById<LinearLayout>(R.id.PleaseWait).setVisibility(View.INVISIBLE)
        mvpPresenter?.setScale(TimeScale.Daily)
    }

    // Values are formatted with digits decimal places, so digits 2 and an open of 1234.5 give
    // "1234.50" after the chart_tips1 prefix. String.format uses the default locale, so the
    // decimal separator follows it.
    @SuppressLint("SetTextI18n")
    override fun updateOpenPrice(openPrice: OpenPrice, digits: Int) {
        findViewById<TextView>(R.id.lme_top_open).setText(
            (getString(R.string.chart_tips1) + String.format(
                "%." + digits + "f",
                openPrice.open
            ))!!
        )
        findViewById<TextView>(R.id.lme_top_close).setText(
            (getString(R.string.chart_tips2) + String.format(
                "%." + digits + "f",
                openPrice.close
            ))!!
        )
        // A high or low equal to -1.0f is shown as a dash instead of a number.
        if (openPrice.high != -1.0f) findViewById<TextView>(R.id.lme_top_high)
            .setText(
                (getString(R.string.chart_tips3) + String.format(
                    "%." + digits + "f",
                    openPrice.high
                ))!!
            )
        else findViewById<TextView>(R.id.lme_top_high).setText(
            getString(R.string.chart_tips3) + "-"
        )

        if (openPrice.low != -1.0f) findViewById<TextView>(R.id.lme_top_low).setText(
            (getString(R.string.chart_tips4) + String.format(
                "%." + digits + "f",
                openPrice.low
            ))
        )
        else findViewById<TextView>(R.id.lme_top_low).setText(
            getString(R.string.chart_tips4) + "-"
        )
    }

    // Null hides the OHLC row and both indicator readouts. Otherwise the outer key is a chart view
    // id and the inner map goes from series name to values. Every entry rewrites the same readout,
    // so with several entries only the last one iterated stays, and HashMap order does not fix
    // which that is.
    override fun onUpdateChartsComplete(selectedDataSeries: HashMap<Int, HashMap<String, Array<Double>>>?) {
        if (selectedDataSeries == null) {
            findViewById<LinearLayout>(R.id.OHLC).visibility = View.GONE
            findViewById<TextView>(R.id.MajorIndicatorWord).visibility = View.GONE
            findViewById<TextView>(R.id.MinorIndicatorWord).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.OHLC).visibility = View.VISIBLE
            findViewById<TextView>(R.id.MajorIndicatorWord).visibility = View.VISIBLE
            findViewById<TextView>(R.id.MinorIndicatorWord).visibility = View.VISIBLE
            for (entry1 in selectedDataSeries.entries) {
                val chartid = entry1.key

                // Entries for any view other than the main chart all go to the minor readout.
                if (chartid != R.id.chartView) {
                    for (item in entry1.value.entries) {
                        updateIndicatorText(R.id.MinorIndicatorWord, item)
                    }
                    continue
                }
                for (item in entry1.value.entries) {
                    // The OHLC series fills the four fields, and the presenter selects each value
                    // by the letter passed in. Any other main-chart series goes to the major
                    // readout.
                    if (item.key == "OHLC") {
                        findViewById<TextView>(R.id.chart_ohlc_o).text =
                            mvpPresenter?.formatOhlcValue(this, "O", item.value)
                        findViewById<TextView>(R.id.chart_ohlc_h).text =
                            mvpPresenter?.formatOhlcValue(this, "H", item.value)
                        findViewById<TextView>(R.id.chart_ohlc_l).text =
                            mvpPresenter?.formatOhlcValue(this, "L", item.value)
                        findViewById<TextView>(R.id.chart_ohlc_c).text =
                            mvpPresenter?.formatOhlcValue(this, "C", item.value)
                        continue
                    }
                    updateIndicatorText(R.id.MajorIndicatorWord, item)
                }
            }
        }
    }

    // viewid must refer to a TextView, because the cast throws otherwise. The presenter formats
    // the name and values.
    @SuppressLint("SetTextI18n")
    fun updateIndicatorText(
        viewid: Int,
        sdSelected: Map.Entry<String, Array<Double>>
    ) {
        (findViewById<View>(viewid) as TextView).text =
            mvpPresenter?.formatIndicator(sdSelected)
    }

    override fun updateWatchlistUI() {
    }

    override fun setSymbol(text: String) {

    }

    // tip picks an up or down arrow, and pendingLogin picks which color set is used for that
    // arrow. Removing the pending reset first keeps one at a time. For example, with updates 300
    // ms apart, the color resets 500 ms after the second one.
    override fun showMessage(
        st: String,
        st2: String,
        tip: Boolean,
        t_color: TextColor,
        buy: String,
        sell: String,
        status: Int
    ) {
        findViewById<TextView>(R.id.lme_buy).text = buy
        findViewById<TextView>(R.id.lme_sell).text = sell
        findViewById<TextView>(R.id.lme_top_sale).text = st
        findViewById<TextView>(R.id.lme_top_tips).text = st2
        val pregreenrid =
            if (tip) R.drawable.home_priceup_green else R.drawable.home_pricedown_red
        val pregredrid =
            if (tip) R.drawable.home_priceup_red else R.drawable.home_pricedown_green
        findViewById<TextView>(R.id.lme_top_tips).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (App.getInstance().pendingLogin) pregreenrid else pregredrid,
            0
        )

        handler.removeCallbacks(runnable)
        TextColorHelper.setTextColors(
            this,
            if (tip) TextColor.RISE else TextColor.FALL,
            findViewById<TextView>(R.id.lme_top_sale)
        );
        TextColorHelper.setTextColors(this, t_color, findViewById<TextView>(R.id.lme_top_tips));
        handler.postDelayed(runnable, 500)
    }


    // Clears the sub chart, then sets the new indicator. An exception from either call is printed
    // and does not reach the caller.
    override fun refreshChart(
        indexName: String,
        indicator: Indicator,
        indexes: DoubleArray,
        ints: IntArray
    ) {
        try {
            chartController.clearIndicators(R.id.chartView2)
            chartController.setSubIndicator(
                R.id.chartView2, indexName, indicator,
                indexes, ints
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Clears the main chart and sets the indicator with no catch, so exceptions reach the caller.
    override fun updateChart(
        indexName: String,
        indicator: Indicator,
        indexes: DoubleArray,
        ints: IntArray
    ) {
        chartController.clearIndicators(R.id.chartView)
        chartController.setMainIndicator(indexName, indicator, indexes, ints)
    }

    // Loads the first available symbol on the Daily scale, so an empty array throws.
    override fun onGetAvailableSymbolsComplete(availableSymbols: Array<String>) {
        chartController.changeSeries(availableSymbols[0], TimeScale.Daily)
    }

    // Starts a load only if no series is loaded yet, so repeated calls do not restart a shown
    // chart.
    override fun showChartIndex(chartCode: String, scale: TimeScale) {
        if (!chartController.isSeriesLoaded()) {
            chartController.changeSeries(chartCode, scale)
        }
    }

    // Wraps the bid and ask strings and the timestamp in the library's tick type, under the chart
    // code the presenter supplies.
    override fun updatePrice(
        priceTick: RecievePriceTick,
        chartCode: String
    ) {
        val tick = ChartPriceTick(
            chartCode,
            priceTick.bidStr,
            priceTick.askStr,
            priceTick.datetimeStamp
        )
        chartController.updateTick(tick)
    }


    // A non-null title replaces the more button's text. Buttons are disabled and the overlay is
    // shown before loading. setPlot comes before changeSeries so the new series is drawn with that
    // plot.
    override fun showChartAlert(
        title: String?,
        chart_code: String,
        scale: TimeScale,
        plot: Plot
    ) {
        title?.let { findViewById<RadioButton>(R.id.lme_mid_more).text = it }

        //设置置灰
        run {
            var i = 0

            val j = findViewById<RadioGroup>(R.id.lme_mid_group).childCount - 1
            // j is -1 when the group has no children, and then nothing is disabled.
            if (j >= 0) while (true) {
                findViewById<RadioGroup>(R.id.lme_mid_group).getChildAt(i).isEnabled =
                    false
                if (i == j) break
                i++
            }
        }
        findViewById<LinearLayout>(R.id.ll3).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.PleaseWait).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.PleaseWait).setBackgroundColor(Color.parseColor("#80000000"))
        // Normally onChangeSeriesComplete or onChangeSeriesFail ends the wait. If starting the
        // load throws, this block restores the buttons and hides the overlay itself.
        try {
            chartController.setPlot(plot)
            chartController.changeSeries(chart_code, scale)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(this, R.string.error_chart_load_02)
            val group = findViewById<RadioGroup>(R.id.lme_mid_group)
            for (i in 0 until group.childCount) group.getChildAt(i).isEnabled = true
            findViewById<LinearLayout>(R.id.PleaseWait).setVisibility(View.INVISIBLE)
        }
    }
}
