/*
 * Capital history callbacks: a pager with a row total, appended nullable CapitalHistory entries,
 * an empty state, and load failures.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.CapitalHistory
import net.lannevio.copymaster.bean.IHistoryCapitalPager

interface CapitalHistoryView : LoadFailed {

    fun showCapitalHistory(capitalHistory: IHistoryCapitalPager, totalRow: Int)

    fun appendCapitalHistory(capitalHistories: List<CapitalHistory?>, totalRow: Int)

    fun showEmpty()
}
