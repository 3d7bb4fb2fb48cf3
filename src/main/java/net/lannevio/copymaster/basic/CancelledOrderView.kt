/*
 * Cancelled-order list callbacks: a CancelledOrder pager with a page count, appended rows that may
 * be null with a row total, and LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.IHistoryPager
import net.lannevio.copymaster.sqlite.CancelledOrder

interface CancelledOrderView : LoadFailed {

    fun showCancelledOrders(cancelledOrderHistoryPager: IHistoryPager<CancelledOrder>, totalPage: Int)

    fun appendCancelledOrders(cancelledOrders: List<CancelledOrder?>, totalRow: Int)
}
