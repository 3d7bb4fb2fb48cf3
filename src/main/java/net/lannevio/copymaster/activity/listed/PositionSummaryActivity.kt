/*
 * Shows a refreshable list of position summaries that is updated by live price ticks. The
 * presenter's loadData answers through onLoadResult or onLoadFailed, and both stop the swipe
 * spinner. Data is loaded in initData when the user is logged in, on every onResume, and on each
 * pull-to-refresh. Event-bus messages with code 10 pass price ticks to the shared adapter so rows
 * can change without a full reload.
 */
package net.lannevio.copymaster.activity.listed

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.adapter.trade.TradePositionSummaryAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.PositionSummaryView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.presenter.trade.PositionSummaryPresenter
import net.lannevio.copymaster.sqlite.ExecutedOrder
import net.lannevio.copymaster.sqlite.PositionSummary
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PositionSummaryActivity : BasicMvpActivity<PositionSummaryPresenter>(), PositionSummaryView {

    private var currentIdx = 0
    /**
     * One adapter instance is shared by initView, onLoadResult and the tick handler.
     */
    private val adapterLazy: TradePositionSummaryAdapter by lazy { TradePositionSummaryAdapter(this) }
    private val adapter get() = adapterLazy

    override fun onLoadFailed(code: Int, msg: String?) {
        // Stopping the spinner on failure lets the user pull again to retry.
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.history_profit_swipe).isRefreshing = false
        when (code) {
            -1 -> ToastUtils.show(this, R.string.not_found_service)
            1 -> ToastUtils.show(this, msg!!)
        }
    }

    override fun onLoadResult(data: List<PositionSummary>) {
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.history_profit_swipe).isRefreshing = false
        // setData replaces the list with the latest result instead of merging.
        adapter.setData(data)
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun initData() {
        // A user who is not logged in has the screen closed at once; on the first open, both this
        // call and onResume request data.
        if (App.getInstance().isLoggedIn) {
            mvpPresenter?.loadData()
        } else {
            finish()
        }
    }

    override fun initView() {
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = getString(R.string.position_summary)
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        // The recycler gets a vertical layout, the shared adapter and default change animations.
        findViewById<RecyclerView>(AppResources.ViewIds.history_profit_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(AppResources.ViewIds.history_profit_recycler).adapter = adapter
        findViewById<RecyclerView>(AppResources.ViewIds.history_profit_recycler).itemAnimator = DefaultItemAnimator()
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.history_profit_swipe).setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light)
        // A pull runs the same load as opening the screen; the spinner is cleared only by the
        // result callbacks.
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.history_profit_swipe).setOnRefreshListener { mvpPresenter?.loadData() }
    }

    override fun createPresenter(): PositionSummaryPresenter? {
        return PositionSummaryPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_position_summary
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(event: MessageEvent<*>) {
        super.onEventMessage(event)
        when (event.code) {
            //行情实时刷新
            10 -> {
                // A code 10 event must carry a RecievePriceTick; any other payload fails the cast.
                val price = (event.msg as RecievePriceTick)
                // The tick and the recycler view are handed to the adapter's updateItem.
                findViewById<RecyclerView>(AppResources.ViewIds.history_profit_recycler).also { adapter.updateItem(price, it) }

            }
            99 -> {
                @Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
                val orders = event.msg as List<ExecutedOrder>
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes positions that changed while the screen was hidden.
        mvpPresenter?.loadData()
    }
}
