package net.lannevio.copymaster.basic

import net.lannevio.copymaster.sqlite.Mt5Order

/**
 * @Description: Mt5Order 历史视图。
 */
interface Mt5OrderView {
    /**
     *
     * @param orders List<Mt5Order>
     */
    fun showMt5Orders(orders: MutableList<Mt5Order>)
}
