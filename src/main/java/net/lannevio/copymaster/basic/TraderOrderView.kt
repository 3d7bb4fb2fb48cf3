/*
 * Shows or appends TraderOrder lists with a total row count; failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderOrder

interface TraderOrderView : LoadFailed {

    fun showTraderOrders(items: ArrayList<TraderOrder>, totalRow: Int)

    fun appendTraderOrders(items: ArrayList<TraderOrder>, totalRow: Int)
}
