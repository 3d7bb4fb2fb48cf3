/*
 * Shows the logged-in user's transaction history in a pull-to-refresh list and opens a details
 * screen when a row is tapped. The presenter loads the history and reports back through
 * showTransitionHistory on success or onLoadFailed on failure, and both stop the refresh spinner.
 * A reload happens on every resume, on each swipe, and on an event-bus message with code 100.
 */
package net.lannevio.copymaster.activity.history

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter

import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.adapter.trade.TransactionHistoryAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.TransitionHistoryView as TransactionView
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.presenter.trade.TransactionHistoryPresenter
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.sqlite.TransitionHistory
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransactionHistoryActivity : BasicMvpActivity<TransactionHistoryPresenter>(), TransactionView {

    /**
     * The presenter calls this with the loaded rows. It replaces the adapter's whole data set and
     * clears the refreshing state that a swipe turned on.
     */
    override fun showTransitionHistory(data: List<TransitionHistory>) {
        val swipe = findViewById<SwipeRefreshLayout>(AppResources.ViewIds.position_summary_swipe)
        swipe!!.isRefreshing = false
        adapter.setNewData(data)
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        val swipe = findViewById<SwipeRefreshLayout>(AppResources.ViewIds.position_summary_swipe)
        swipe!!.isRefreshing = false
        // Only two codes show a toast. Code -1 shows a fixed not-found message. Code 1 shows the
        // given text, which must be non-null or msg!! throws. Any other code only stops the
        // spinner.
        when (code) {
            -1 -> ToastUtils.show(this@TransactionHistoryActivity, R.string.not_found_service)
            1 -> ToastUtils.show(this@TransactionHistoryActivity, msg!!)
        }
    }

    /**
     * Created lazily on first use in initView. The same instance backs the list and receives the
     * click listener.
     */
    private val adapter: TransactionHistoryAdapter by lazy {
        TransactionHistoryAdapter()
    }
    private val dialog: TipsDialog by lazy { TipsDialog(this) }
    private var isBuy = false
    private val products: List<Product> by lazy {
        ProductRepository.getProductList()
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun initData() {
        with(App.getInstance()){
            // Closes the screen when no user is logged in. finish() does not return early from
            // this method.
            if (!isLoggedIn()){
                finish()
            }
        }
    }

    override fun initView() {
        LocaleUtils.applyLocale(this)

        val title = findViewById<TextView>(AppResources.ViewIds.top_bar_title)
        title.text = getString(R.string.transaction_history)
        val back = findViewById<ImageView>(AppResources.ViewIds.top_bar_back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        // The list uses a vertical linear layout with default add and remove animations.
        val recycler = findViewById<RecyclerView>(AppResources.ViewIds.position_summary_recycler)//持仓列表
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.itemAnimator = DefaultItemAnimator()
        val swipe = findViewById<SwipeRefreshLayout>(AppResources.ViewIds.position_summary_swipe)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A swipe only starts a reload. The spinner keeps turning until the presenter
                // calls back.
                mvpPresenter?.loadHistory()
            }
        })
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View, position: Int
            ) {
                // ignore clicks within 500 ms of the previous one on the same view
                val current = view.tag;
                // The row view's tag holds the time of the last accepted click in milliseconds.
                // When there is no tag it counts as 0, so the first click always passes. For
                // example, if the last accepted click was at 10000, a click at 10300 is dropped
                // because it is before 10500, while a click at 10600 opens details and becomes the
                // new tag.
                val currentL = current?.toString()?.toLong() ?: 0
                val time = System.currentTimeMillis()
                if (time < currentL + 500) {
                    return
                }
                view.tag = time

                // The cast holds because the adapter is filled only with TransitionHistory rows
                // from showTransitionHistory.
                val itemAt = adapter.getItem(position) as TransitionHistory
                TransactionHistoryDetailsActivity.start(this@TransactionHistoryActivity, itemAt)//此处跳转交易历史详情
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        // Every message first goes to the base handler. Only code 100 additionally reloads the
        // history.
        when (data.code) {
            100 -> {
                mvpPresenter?.loadHistory()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because this reload runs on every resume, the list is fetched again when the user
        // returns from the details screen.
        mvpPresenter?.loadHistory()
    }

    override fun createPresenter(): TransactionHistoryPresenter? {
        // The presenter receives this activity as its view so it can call the two result callbacks
        // above.
        return TransactionHistoryPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transaction_history
    }


}
