package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.Capital

/**
 * @Description: Capital 视图。
 */
interface CapitalView2 : LoadFailed {
    /**
     *
     * @param capital Capital
     */
    fun showCapital(capital: Capital)

    /**
     * Show Capital loading.
     */
    fun showCapitalLoading()
}
