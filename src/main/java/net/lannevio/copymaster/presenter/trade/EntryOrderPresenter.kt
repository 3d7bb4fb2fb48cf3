/*
 * Builds the list of pending MT5 orders for a Mt5OrderView. When clearOnLogout is set, it copies
 * the cached orders and orders them newest first by setup time. Otherwise it takes the list from
 * ProductRepository as is.
 */
package net.lannevio.copymaster.presenter.trade

import java.util.Collections
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.Mt5OrderView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Mt5Order

class EntryOrderPresenter(view: Mt5OrderView) : BasePresenter<Mt5OrderView>() {

    init {
        setView(view)
    }

    fun loadData() {
        val list = if (App.getInstance().clearOnLogout) {
            val orders = DataCache.instance.orders.toMutableList()
            // The orders are sorted ascending by timeSetup and then reversed, which gives newest
            // first. The sort works on a copy, so the cache keeps its own order.
            Collections.sort(orders, OrderTimeComparator)
            Collections.reverse(orders)
            orders
        } else {
            ProductRepository.getOrders()
        }

        view?.showMt5Orders(list)
    }

    private object OrderTimeComparator : Comparator<Mt5Order> {

        /**
         * Returns -1, 0 or 1 by comparing the two setup times, which gives ascending order.
         */
        override fun compare(lhs: Mt5Order, rhs: Mt5Order): Int {
            var result = 0
            val lhsDate = lhs.timeSetup
            val rhsDate = rhs.timeSetup
            if (lhsDate < rhsDate) {
                result = -1
            } else if (lhsDate == rhsDate) {
                result = 0
            } else if (lhsDate > rhsDate) {
                result = 1
            }

            return result
        }
    }


}
