/*
 * Shows a menu of rows that each open a history or statement activity. getLayoutId supplies the
 * layout, and initView attaches a click listener to each row and then sets which rows are visible
 * from flags read on the App singleton. The visibility is decided once, when the view is set up,
 * and is not refreshed later. No presenter is created, and the data and event hooks do nothing.
 */
package net.lannevio.copymaster.trade.position

import android.content.Intent
import android.view.View
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.history.CancelledOrderHistoryActivity
import net.lannevio.copymaster.activity.history.CapitalHistoryActivity
import net.lannevio.copymaster.activity.history.ExecutedOrderHistoryActivity
import net.lannevio.copymaster.activity.history.ProfitHistoryActivity
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.activity.web.OnlineStatementSelectionActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.marketmaster.appdemo2.R

class MoreFragment : EventBusFragment<NullPresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_century_more
    }

    /**
     * Returning null means this fragment has no presenter, and nothing in it calls one.
     */
    override fun createPresenter(): NullPresenter? {
        return null
    }

    /**
     * requireView() throws IllegalStateException when the fragment has no view, so this must run
     * only after the layout is inflated. Each listener starts a fresh activity from hostContext
     * and passes no extras.
     */
    override fun initView() {
        requireView().findViewById<TextView>(AppResources.ViewIds.century_more_history).setOnClickListener {
            startActivity(Intent(hostContext, ProfitHistoryActivity::class.java))
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.century_more_waste_book).setOnClickListener {
            startActivity(Intent(hostContext, CapitalHistoryActivity::class.java))
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.century_more_cancelled_order).setOnClickListener {
            startActivity(Intent(hostContext, CancelledOrderHistoryActivity::class.java))
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.century_more_executed_order).setOnClickListener {
            startActivity(Intent(hostContext, ExecutedOrderHistoryActivity::class.java))
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.century_more_online_statement).setOnClickListener {
            startActivity(Intent(hostContext, OnlineStatementSelectionActivity::class.java))
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.century_more_transaction_history).setOnClickListener {
            startActivity(Intent(hostContext, TransactionHistoryActivity::class.java))
        }

        // When clearOnLogout is true, capital history is hidden and three rows follow their own
        // flags. The cancelled-order row is left with whatever visibility the layout gives it. For
        // example, with showExecutedOrders false and showOnlineStatement true, executed orders is
        // GONE and the online statement is VISIBLE.
        if (App.getInstance().clearOnLogout) {
            requireView().findViewById<TextView>(AppResources.ViewIds.century_more_waste_book).visibility = View.GONE
            // Each show flag controls one row: showEconNewsDummy (ENABLE_TRANSACTION_STATUS_HISTORY)
            // controls transaction history, showExecutedOrders executed orders, and
            // showOnlineStatement the online statement.
            if (App.getInstance().showEconNewsDummy) {
                requireView().findViewById<TextView>(AppResources.ViewIds.century_more_transaction_history).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(AppResources.ViewIds.century_more_transaction_history).visibility = View.GONE
            }
            if (App.getInstance().showExecutedOrders) {
                requireView().findViewById<TextView>(AppResources.ViewIds.century_more_executed_order).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(AppResources.ViewIds.century_more_executed_order).visibility = View.GONE
            }
            if (App.getInstance().showOnlineStatement) {
                requireView().findViewById<TextView>(AppResources.ViewIds.century_more_online_statement).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(AppResources.ViewIds.century_more_online_statement).visibility = View.GONE
            }
        } else {
            // When clearOnLogout is false, capital history is shown and the other four history
            // rows are hidden. The profit history row is never changed in either branch, so it
            // keeps its layout visibility.
            requireView().findViewById<TextView>(AppResources.ViewIds.century_more_waste_book).visibility = View.VISIBLE
            requireView().findViewById<TextView>(AppResources.ViewIds.century_more_executed_order).visibility = View.GONE
            requireView().findViewById<TextView>(AppResources.ViewIds.century_more_cancelled_order).visibility = View.GONE
            requireView().findViewById<TextView>(AppResources.ViewIds.century_more_online_statement).visibility = View.GONE
            requireView().findViewById<TextView>(AppResources.ViewIds.century_more_transaction_history).visibility = View.GONE
        }
    }

    /**
     * Nothing is loaded here, so the menu depends only on the layout and the flags read in
     * initView.
     */
    override fun initData() {
    }

    /**
     * Events delivered to this fragment are ignored, so nothing here changes row visibility after
     * setup.
     */
    override fun onUpdateDataNews(data: MessageEvent<*>) {
    }

    /**
     * Only the base cleanup runs, because this fragment holds no references of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
