/*
 * Shows a quote list as a RecyclerView of MetalOffers rows, along with a mini candle chart, sort
 * headers and an account summary panel. StatePresenter loads, filters and sorts the rows and calls
 * back into showMetalOffers, showAccount and the loading methods. MessageEvents handled in
 * onUpdateDataNews push price ticks, lows and highs, and account refreshes into the adapter rows
 * in place. Tapping a product cell asks the ChartController to switch series, and the controller's
 * listener callbacks later clear the waiting overlay and the isLoadingChart flag that blocks
 * further taps. currentProduct is shared by the row, close, zoom and timeframe handlers, so the
 * chart title, zoom target and reloaded series all follow the last product chosen. The chart
 * controller is created lazily from state_chart_view, so it must not be touched before the view
 * exists.
 */
package net.lannevio.copymaster.fragment.home.deal

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lannevio.chart.library.ChartController
import com.lannevio.chart.library.ChartControllerBuilder
import com.lannevio.chart.library.ChartControllerListener
import com.lannevio.chart.library.ChartType
import com.lannevio.chart.library.TimeScale as iChartValue

import kotlinx.android.synthetic.main.fragment_state.*

import net.lannevio.copymaster.activity.chart.ChartActivity
import net.lannevio.copymaster.activity.trade.BourseActivity
import net.lannevio.copymaster.activity.watchlist.SearchContractActivity
import net.lannevio.copymaster.adapter.ProductStatusAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.StateView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.AccountDefaultInfo
import net.lannevio.copymaster.bean.DataAccount
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.FilterType
import net.lannevio.copymaster.bean.ListType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.MetalOffers
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SortingType
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.presenter.home.StatePresenter
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.dialog.HintOfLoveDialog
import net.lannevio.copymaster.widget.dialog.PullDownSelector
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R

import org.greenrobot.eventbus.EventBus

class StateFragment : EventBusFragment<StatePresenter>(), StateView, ChartControllerListener {
    override fun getLayoutId(): Int{
        return R.layout.fragment_state
    }
    /**
     * Prompt shown from the buy and sell cells when no one is logged in; it is built on first use,
     * and the isShowing checks at the call sites keep it from being shown twice.
     */
    private val dialog: HintOfLoveDialog by lazy {
        HintOfLoveDialog(mContext)
    }
    /**
     * Built on first access from state_chart_view, with candle style, the app's stream host and
     * chart port, and this fragment as listener. The color literals exceed Int range, so Kotlin
     * types them as Long and each is narrowed with toInt().
     */
    private val chartController: ChartController by lazy {
        ChartControllerBuilder(
            mActivity,
            state_chart_view
        )
            .setChartType(ChartType.Candle)
            .setListener(this)
            .setHost(App.getInstance().streamHosts)
            .setPort(App.getInstance().chart_port.toInt())
            .setDebugMode(false)
            .setRiseColor(0xFF00A275.toInt())
            .setFallColor(0xFFF0344A.toInt())
            .setGridColor(0xFFE8E8E8.toInt())
            .setTextColor(0xFF777777.toInt())
            .setCursorColor(0xFFDE002E.toInt())
            .setLineColors(0xFF005AC9.toInt(), 0xFF2C5A94.toInt(), 0xFF332C5A94.toInt())
            .build()
    }
    /**
     * True from a product-cell tap until onChangeSeriesComplete, onChangeSeriesFail or a thrown
     * exception clears it; while it is true, further product taps are ignored, so that path has
     * only one series request pending.
     */
    private var isLoadingChart = false

    /**
     * Product whose series the mini chart shows. Product taps set it, and the close button sets it
     * from the first row if it is still null. The zoom and timeframe handlers read it.
     */
    private var currentProduct:Product?=null

    /**
     * Both the confirm and cancel buttons only dismiss the dialog.
     */
    private val changeDialog: TipsDialog by lazy {
        TipsDialog(mActivity).apply {
            setOnConfirmListener(object : TipsDialog.OnConfirmListener {
                override fun onConfirm() {
                    dismiss()
                }

                override fun cancel() {
                    dismiss()
                }

            })
        }
    }

    /**
     * Created lazily on first use in initView; onDestroy shuts down its scheduler.
     */
    private val stateAdapter: ProductStatusAdapter by lazy {
        ProductStatusAdapter()
    }

    /**
     * Asks the presenter for the initial list; if the presenter is still null, nothing is loaded.
     */
    override fun initData() {
        if (App.getInstance().isLoggedIn && !App.getInstance().isGuest) {
        }
        mvpPresenter?.loadInitData()
    }

    /**
     * Wires the list, the mini chart controls, the sort headers and the account panels; every
     * handler reads rows and currentProduct at tap time, not at setup.
     */
    override fun initView() {
        tempExp = getString(R.string.exp)
        tempReal = getString(R.string.real)

        state_recycler.layoutManager = LinearLayoutManager(mContext)
        state_recycler.adapter = stateAdapter
        (state_recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        stateAdapter.bindToRecyclerView(state_recycler)
        stateAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                val metalOffers = adapter.getItem(position) as MetalOffers
                when (view.id) {

                    //产品点击事件event
                    R.id.item_state_metal_lump_product, R.id.item_state_metal_lump_float -> {
                        // Blocks a second series request while one is pending, and does nothing
                        // while the mini chart is hidden, as initView leaves it.
                        if (isLoadingChart) return@OnItemChildClickListener
                        if (state_mini_chart_layout.visibility == View.GONE) return@OnItemChildClickListener
                        // Symbols that ProductRepository cannot find are ignored.
                        val product = ProductRepository.findProduct(metalOffers.symbol)
                        product?.let {
                            currentProduct = product
                            isLoadingChart = true
                            try {
                                state_waiting.visibility = View.VISIBLE
                                chartController.setChartType(ChartType.Candle)
                                // Row taps always load five-minute candles; the title is set at
                                // once, before the series finishes loading.
                                chartController.changeSeries(product.chartCode, iChartValue.FiveMinute)
                                state_mc_code.text = product.quoteName
                            } catch (e: Exception) {
                                isLoadingChart = false
                                state_waiting.visibility = View.GONE
                                ToastUtils.show(this, R.string.error_chart_load_02)
                            }
                        }
                    }

                    R.id.ll_name -> {
                        // Opens the full chart for the row's symbol.
                        ChartActivity.start(mContext, metalOffers.symbol)
                    }

                    //买入点击事件
                    R.id.item_state_metal_lump_buy -> {
                        // A row whose buy price is exactly 0 ignores the tap.
                        if (metalOffers.buy == 0f) return@OnItemChildClickListener
                        // Nothing happens unless confirmOrders is set. Signed out, the hint dialog
                        // shows only when dirty is false; signed in, the order screen opens preset
                        // to buy this symbol.
                        if (App.getInstance().confirmOrders){
                            //无登录状态 弹出购买提示框
                            if (!App.getInstance().isLoggedIn) {
                                if (!App.getInstance().dirty) {

                                    if(!dialog.isShowing)dialog.show()
                                }
                            }else{
                                //打开交易页面 以特定symbol购买
                                BourseActivity.startWithSymbol(mContext, EnOrderType.OP_BUY, metalOffers.symbol)
                            }
                        }
                    }

                    //卖出点击事件
                    R.id.item_state_metal_lump_sell -> {
                        // Same gates as the buy cell; signed in, the order screen opens preset to
                        // sell this symbol.
                        if (metalOffers.buy == 0f) return@OnItemChildClickListener

                        if (App.getInstance().confirmOrders){
                            if (!App.getInstance().isLoggedIn) {
                                if (!App.getInstance().dirty) {

                                    if(!dialog.isShowing)dialog.show()
                                }
                            }else{
                                //打开交易页面 以特定symbol卖出
                                BourseActivity.startWithSymbol(mContext, EnOrderType.OP_SELL, metalOffers.symbol)
                            }
                        }

                    }
                    else -> {

                    }
                }
            }
        //迷你图表打开关闭点击事件
        state_mini_chart_title_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Guards first(), which would throw NoSuchElementException on an empty list; when
                // no product has been chosen yet, the first row's product becomes current.
                if (stateAdapter.data.isEmpty()) return
                if (currentProduct == null)
                    currentProduct =
                        ProductRepository.findProduct(stateAdapter.data.first().symbol)

                // A fifteen-minute series is requested only when the controller reports none
                // loaded, so reopening keeps the chart already shown.
                val state = chartController.isSeriesLoaded()
                if (!state) {
                    chartController.changeSeries(
                        currentProduct?.chartCode,
                        iChartValue.FifteenMinute
                    )
                }
                // The title follows currentProduct, whether or not a new series was requested.
                state_mc_code.text = currentProduct?.quoteName
            }

        })



        //图表左上角 跳转全屏 打开图表
        state_mini_chart_title_open_hide.setOnClickListener(NoOpClickListener)
        state_mini_chart_title_open_zoom.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the full chart by product code, and only after some product has been made
                // current.
                currentProduct?.let {
                    ChartActivity.start(mContext,it.code)
                }
            }
        })

        //图表小界面单击事件

        state_mc_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The timeframe labels come from R.array.state_chart_date. The chosen index is
                // kept in the view's tag, which is not an Int on first open, so the selector
                // starts at 0.
                val items = resources.getStringArray(R.array.state_chart_date).toList()
                var selectedIndex = (v.tag as? Int) ?: 0
                val selector = PullDownSelector(mContext, items, ConvertUtils.instance.dp2px(mContext,72f)).setOnItemSelectedListener(object : PullDownSelector.OnItemSelectedListener<String> {
                    override fun onSelected(item: String, index: Int) {
                        state_mc_type.text = item
                        v.tag = index
                        // Indexes 0 to 3 map to five, fifteen, thirty and sixty minutes, and any
                        // other index falls back to five minutes. For example, picking index 2
                        // stores tag 2 and requests ThirtyMinute for currentProduct.
                        var chartTimeframe = when (index) {
                            0 -> {
                                //5分钟
                                iChartValue.FiveMinute
                            }
                            1 -> {
                                //15分钟
                                iChartValue.FifteenMinute
                            }
                            2 -> {
                                //30分钟
                                iChartValue.ThirtyMinute
                            }
                            3 -> {
                                //60分钟
                                iChartValue.Hourly
                            }
                            else -> {
                                iChartValue.FiveMinute
                            }
                        }
                        // This path shows the overlay but leaves isLoadingChart untouched;
                        // onChangeSeriesComplete or onChangeSeriesFail hides the overlay again.
                        try {
                            state_waiting.visibility = View.VISIBLE
                            chartController.setChartType(ChartType.Candle)
                            chartController.changeSeries(currentProduct?.chartCode, chartTimeframe)
                        } catch (e: Exception) {
                            ToastUtils.show(this@StateFragment, R.string.error_chart_load_02)
                        }
                    }
                })
                selector.setSelectedIndex(selectedIndex)
                selector.show(v)
            }
        })

        // Each tap cycles through CONTRACT_ASC, CONTRACT_DESC and DEFAULT; from DEFAULT or either
        // CHANGE order, it starts at CONTRACT_ASC. The header icons are then set from sortType in
        // showMetalOffers.
        tv_contract_sort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var sort = SortingType.CONTRACT_ASC
                if(mvpPresenter!!.sortType == SortingType.CONTRACT_ASC){
                    sort = SortingType.CONTRACT_DESC
                }else if(mvpPresenter!!.sortType == SortingType.CONTRACT_DESC){
                    sort = SortingType.DEFAULT
                }

                mvpPresenter!!.applySorting(sort)
            }

        })
        // Same cycle for the change column: CHANGE_ASC, CHANGE_DESC, DEFAULT, starting at
        // CHANGE_ASC from any contract order.
        tv_change_sort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var sort = SortingType.CHANGE_ASC
                if(mvpPresenter!!.sortType == SortingType.CHANGE_ASC){
                    sort = SortingType.CHANGE_DESC
                }else if(mvpPresenter!!.sortType == SortingType.CHANGE_DESC){
                    sort = SortingType.DEFAULT
                }

                mvpPresenter!!.applySorting(sort)
            }

        })
        // The two profile icons swap between the one-line summary and the detailed account panel.
        iv_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ll_account_info.visibility = View.GONE
                ll_account_info_details.visibility = View.VISIBLE
            }

        })
        iv_profile2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ll_account_info.visibility = View.VISIBLE
                ll_account_info_details.visibility = View.GONE
            }

        })
        // The mini chart starts hidden; while state_mini_chart_layout is GONE, product-cell taps
        // return early.
        state_mini_chart_title_close.visibility = View.GONE
        state_mini_chart_title_open.visibility = View.GONE
        state_mini_chart_layout.visibility = View.GONE

        tv_addwatchlist.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(context, SearchContractActivity::class.java)
                startActivity(intent)
            }

        })



        // Fills the summary only when clearOnLogout is set and someone is logged in, because
        // updateAccountDefaultInfo reads the cached account with !!.
        if (App.getInstance().clearOnLogout) {
            if (App.getInstance().isLoggedIn) updateAccountDefaultInfo()
        }
        if (App.getInstance().confirmOrders) {
            if (App.getInstance().allowStopOrder) {
            }
        }
    }

    private var tempExp: String? = ""
    private var tempReal:kotlin.String? = ""

    //获取当前列表中包含的产品分类
    fun getAdapterListContractType(): List<FilterType> {
        // Collects the distinct categories of the presenter's rows, in order of first appearance,
        // by symbol config type: 0 is FOREX, 1 BULLION, 2 COMMODITY, 3 to 5 INDEX, 6 CRYPTO, and
        // anything else ALL. Symbols with no config are skipped, and a null presenter gives an
        // empty list. Example: rows with types 3, 0 and 4 give [INDEX, FOREX].
        var list:MutableList<FilterType> = mutableListOf()
        if (mvpPresenter==null) return list
        val metalDatas = mvpPresenter!!.getMetalData()
        val vForex = intArrayOf(0)
        val vBullion = intArrayOf(1)
        val vCommodity = intArrayOf(2)
        val vIndex = intArrayOf(3, 4, 5)
        val vCrypto = intArrayOf(6)
        for (item in metalDatas) {
            DataCache.getSymbolConfigs()[item.symbol]?.let {
                var type = FilterType.ALL
                if(it.type in vForex){
                    type = FilterType.FOREX
                }else if(it.type in vBullion){
                    type = FilterType.BULLION
                }else if(it.type in vCommodity){
                    type = FilterType.COMMODITY
                }else if(it.type in vIndex){
                    type = FilterType.INDEX
                }else if(it.type in vCrypto){
                    type = FilterType.CRYPTO
                }
                if(!list.contains(type)){
                    list.add(type)
                }
            }
        }
        return list
    }

    /**
     * Clears any filter by applying ALL; throws if the presenter is null.
     */
    fun resetList(){
        mvpPresenter!!.applyFilter(FilterType.ALL)
    }

    //更新账户默认信息
    fun updateAccountDefaultInfo() {
        // Starts from the neutral color, so every field except a nonzero floating P/L shows it,
        // including a profit of exactly 0. App.defaultMarginType picks the field, and each branch
        // reads the cached account with !!, so it throws if no account is cached.
        tv_account_info_default_value.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.profile_font
            )
        )
        when (App.getInstance().defaultMarginType) {
            AccountDefaultInfo.USABLE_MARGIN -> {
                tv_account_info_default_title.text = getString(R.string.quote_account_detail_3)
                tv_account_info_default_value.text =
                    ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.marginFree)
            }
            AccountDefaultInfo.ACCOUNT_BALANCE -> {
                tv_account_info_default_title.text = getString(R.string.quote_account_detail_4)
                tv_account_info_default_value.text =
                    ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.balance)
            }
            AccountDefaultInfo.CREDIT_LIMIT -> {
                tv_account_info_default_title.text = getString(R.string.quote_account_detail_7)
                tv_account_info_default_value.text =
                    ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.credit)

            }
            AccountDefaultInfo.EQUITY -> {
                tv_account_info_default_title.text = getString(R.string.quote_account_detail_6)
                tv_account_info_default_value.text =
                    ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.equity)
            }
            AccountDefaultInfo.FLOATING_PL -> {
                tv_account_info_default_title.text = getString(R.string.quote_account_detail_5)
                tv_account_info_default_value.text =
                    ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.profit)
                // The color pair flips with pendingLogin: a profit of 12.5 is green when
                // pendingLogin is true and red when it is false, and a loss gets the reverse.
                if (DataCache.instance.getAccount()!!.profit > 0.0) {
                    if (App.getInstance().pendingLogin) {
                        tv_account_info_default_value.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.green
                            )
                        )
                    } else {
                        tv_account_info_default_value.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.red
                            )
                        )
                    }
                } else if (DataCache.instance.getAccount()!!.profit < 0.0) {
                    if (App.getInstance().pendingLogin) {
                        tv_account_info_default_value.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.red
                            )
                        )
                    } else {
                        tv_account_info_default_value.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.green
                            )
                        )
                    }
                }
            }
            AccountDefaultInfo.MARGIN_RATIO -> {
                tv_account_info_default_title.text = getString(R.string.quote_account_detail_8)
                // A margin level above 99999 shows "-"; otherwise it is scaled by 100 and suffixed
                // with %, so 1.5 shows the formatted 150 followed by %.
                if (DataCache.instance.getAccount()!!.marginLevel > 99999) {
                    tv_account_info_default_value.text = "-"
                } else {
                    tv_account_info_default_value.text =
                        ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.marginLevel * 100) + "%"
                }
            }
        }
    }


    /**
     * Fills both the summary and the detail panel, but only when clearOnLogout is set and
     * loginParam exists. Every value is read from DataCache.instance.getAccount() with !!, so it
     * throws if no account is cached.
     */
    override fun showAccount(data: DataAccount) {
        if (App.getInstance().clearOnLogout) {
            if (App.getInstance().loginParam == null) return
            updateAccountDefaultInfo()
            tv_account_info_detail_value_accountId.text = App.getInstance().loginParam!!.accountId
            tv_account_info_detail_value_settle_currency.text =
                DataCache.instance.getAccount()!!.settleCurr
            tv_account_info_detail_value_usable_margin.text =
                ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.marginFree)
            tv_account_info_detail_value_balance.text =
                ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.balance)
            tv_account_info_detail_value_floating_pl.text =
                ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.profit)
            // Same pendingLogin color flip as the summary; here a profit of exactly 0 is set to
            // the neutral color explicitly.
            if (DataCache.instance.getAccount()!!.profit > 0.0) {
                if (App.getInstance().pendingLogin) {
                    tv_account_info_detail_value_floating_pl.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.green
                        )
                    )
                } else {
                    tv_account_info_detail_value_floating_pl.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.red
                        )
                    )
                }
            } else if (DataCache.instance.getAccount()!!.profit < 0.0) {
                if (App.getInstance().pendingLogin) {
                    tv_account_info_detail_value_floating_pl.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.red
                        )
                    )
                } else {
                    tv_account_info_detail_value_floating_pl.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.green
                        )
                    )
                }
            } else {
                tv_account_info_detail_value_floating_pl.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.profile_font
                    )
                )
            }
            tv_account_info_detail_value_equity.text =
                ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.equity)
            tv_account_info_detail_value_credit_limit.text =
                ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.credit)
            // Same 99999 cutoff and percent scaling as the summary.
            if (DataCache.instance.getAccount()!!.marginLevel > 99999) {
                tv_account_info_detail_value_margin_ratio.text = "-"
            } else {
                tv_account_info_detail_value_margin_ratio.text =
                    ConvertUtils.instance.formatCurrency(DataCache.instance.getAccount()!!.marginLevel * 100) + "%"
            }
        }
    }

    /**
     * Shows the loading icon and spins it with a linear interpolator, so the rotation speed stays
     * constant.
     */
    override fun showLoading() {
        market_quote_loading.visibility = View.VISIBLE
        val circle_anim = AnimationUtils.loadAnimation(activity, R.anim.loading)
        val interpolator = LinearInterpolator()  //设置匀速旋转
        circle_anim.interpolator = interpolator
        market_quote_loading.startAnimation(circle_anim) //开始动画
    }

    override fun hideLoading() {
        // INVISIBLE keeps the icon's layout space, and clearAnimation stops the spin started in
        // showLoading.
        market_quote_loading.visibility = View.INVISIBLE
        market_quote_loading.clearAnimation()
    }


    override fun onResume() {
        super.onResume()
        // Logged in shows the summary panel and hides the details; logged out hides both. Either
        // way an open detail view collapses, then account data is refreshed and the list
        // re-sorted.
        if(App.getInstance().isLoggedIn){
            ll_account_info.visibility = View.VISIBLE
            ll_account_info_details.visibility = View.GONE
        }else{
            ll_account_info.visibility = View.GONE
            ll_account_info_details.visibility = View.GONE
        }
        mvpPresenter?.updateAccountData()
        mvpPresenter?.updateSorting(true)
    }

    override fun createPresenter(): StatePresenter? {
        return StatePresenter(this)
    }

    /**
     * Receives a new row list: sets the watch-list prompt, recomputes changes, replaces the
     * adapter data, updates the sort icons and finally posts a MessageEvent with code 129 and no
     * payload.
     */
    override fun showMetalOffers(metals:List<MetalOffers>) {
        // The add-to-watch-list prompt appears only when the watch list is empty and the watch
        // list is the active list type.
        if(QuoteManager.getInstance().watchlistSymbols.size<=0 && mvpPresenter!!.listType==ListType.WATCHLIST){
            rl_addwatchlist.visibility = View.VISIBLE
        }else{
            rl_addwatchlist.visibility = View.GONE
        }

        // Each row's change is recomputed before display: the cached tick's bid, or 0 when no tick
        // is cached, goes to calChangePrice on the symbol's open-price entry, and a symbol with no
        // entry gets 0. The elvis branch runs only for a missing entry, since the assignment block
        // yields Unit, not null.
        val openPrice = ProductRepository.getOpenPrices()
        for(w in metals){
            var tick = DataCache.instance.getPriceTicks()[w.symbol]
            val data = openPrice[w.symbol]
            data?.run {
                w.change = (tick?.bid ?: 0f).let { data.calChangePrice(it) }
            } ?: run {
                w.change = 0f
            }
        }

        // Replaces the whole adapter list with the presenter's rows.
        stateAdapter.setNewData(metals)

        // Header icons mirror sortType: only the active column shows an up or down icon, and the
        // other column shows the default icon.
        val sortingType = mvpPresenter!!.sortType
        when(sortingType){
            SortingType.DEFAULT -> {
                tv_contract_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
                tv_change_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
            }
            SortingType.CONTRACT_ASC -> {
                tv_contract_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_up,0)
                tv_change_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
            }
            SortingType.CONTRACT_DESC -> {
                tv_contract_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_down,0)
                tv_change_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
            }
            SortingType.CHANGE_ASC -> {
                tv_contract_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
                tv_change_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_up,0)
            }
            SortingType.CHANGE_DESC -> {
                tv_contract_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
                tv_change_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_down,0)
            }
            else -> {
                tv_contract_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
                tv_change_sort.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.sorting_default,0)
            }
        }

        //发通知修改数据
        EventBus.getDefault().post(MessageEvent(129, null))

    }

    /**
     * Dispatches on the event code; codes not handled here are ignored.
     */
    override fun onUpdateDataNews(data: MessageEvent<*>) {
        if (data.code == 34) {
            App.getInstance().isLoggedIn
        } else if (data.code == 5) {
            mvpPresenter?.updateAccountData()
        } else if(data.code == 10){

            // An empty list under the ALL filter is reloaded when a tick arrives, so the list is
            // fetched again once prices flow.
            if(stateAdapter.data.isEmpty()){
                if(mvpPresenter?.filterType == FilterType.ALL){
                    mvpPresenter?.loadInitData()
                }
            }
            mvpPresenter?.updateAccountData()
            // For code 10 the payload must be a RecievePriceTick; any other payload throws
            // ClassCastException.
            var tick = data.msg as RecievePriceTick

            val openPrice = ProductRepository.getOpenPrices()
            // Every row with the tick's symbol is updated, with its change computed against the
            // open-price entry; the row object itself is stored in DataCache.quoteCache, and only
            // that row is redrawn.
            for ((index,w) in stateAdapter.data.withIndex()){
                if(w.symbol == tick.symbol){
                    w.updatePriceTick(tick,tick.getChangePrice(openPrice[w.symbol]))
                    DataCache.quoteCache[w.symbol] = w
                    stateAdapter.notifyItemChanged(index)

                }
            }
            // Re-sorts after every tick, since the new price or change can move the row.
            mvpPresenter?.updateSorting(true)
        }else if(data.code == 11){
            // Code 11 copies each symbol's low and high from the open prices into sale_lowest and
            // buy_highest, then redraws every row.
            val openPrice = ProductRepository.getOpenPrices()
            for (w in stateAdapter.data){
                openPrice[w.symbol]?.let {
                    w.sale_lowest = it.low
                    w.buy_highest = it.high

                }
            }
            stateAdapter.notifyDataSetChanged()
        }else if(data.code == 82){
            // Code 82 reloads the list only when clearOnLogout is set.
            if(App.getInstance().clearOnLogout){
                mvpPresenter?.loadInitData()
            }

        }else if(data.code == 81){
            // Code 81 carries a symbol String; matching rows are re-cached and redrawn without
            // their values changing.
            val symbol = data.msg as String
            for ((index,w) in stateAdapter.data.withIndex()){
                if(w.symbol == symbol){
                    DataCache.quoteCache[w.symbol] = w
                    stateAdapter.notifyItemChanged(index)
                }
            }
        }else if(data.code == 113){
            // The watch list was saved: its rows are read anew.
            mvpPresenter?.loadInitData()
        }

    }


    override fun onStartDrawLineComplete() {

    }


    /**
     * Loads the first reported symbol at fifteen minutes; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun onGetAvailableSymbolsComplete(symbols: Array<String>) {
        chartController.changeSeries(symbols[0], iChartValue.FifteenMinute)
    }

    /**
     * Ends a load started by a product tap or a timeframe change: hides the overlay, sets its
     * background color for the next time it shows, and lets product taps through again.
     */
    override fun onChangeSeriesComplete() {
        state_waiting.visibility = View.GONE
        state_waiting.setBackgroundColor(Color.parseColor("#80000000"))
        isLoadingChart = false

    }

    /**
     * Same cleanup as on success, plus an error toast.
     */
    override fun onChangeSeriesFail() {
        state_waiting.visibility = View.GONE
        isLoadingChart = false
        ToastUtils.show(this, R.string.error_chart_load_01)
    }


    override fun onDataSeriesSelected(map: HashMap<Int, HashMap<String, Array<Double>>>?) {


    }

    override fun onDestroy() {
        // The adapter's scheduler is shut down before super; reading the lazy adapter here would
        // create it if initView never ran.
        stateAdapter.getScheduler().shutdown()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Show and hide fragment transactions do not call onResume, so the list is reloaded here each
     * time the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mvpPresenter?.loadInitData()
        }
    }

    fun changeList(type: ListType) {
        // Forwards to the presenter and throws if it is null.
        mvpPresenter!!.changeListType(type)
    }

    fun applyFilter(type: FilterType) {
        // Forwards the filter to the presenter and throws if it is null.
        mvpPresenter!!.applyFilter(type)
    }

}
