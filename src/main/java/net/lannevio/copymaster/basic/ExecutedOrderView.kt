package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.IHistoryPager
import net.lannevio.copymaster.sqlite.ExecutedOrder

/**
 * @Description: ExecutedOrder 视图。
 */
interface ExecutedOrderView : LoadFailed {
    /**
     *
     * @param executedOrders List<ExecutedOrder>
     */
    fun showExecutedOrders(executedOrders: List<ExecutedOrder>, page: Int)

    /**
     *
     * @param iPager IHistoryPager<ExecutedOrder>
     */
    fun showExecutedOrderPage(iPager: IHistoryPager<ExecutedOrder>, page: Int)
}
