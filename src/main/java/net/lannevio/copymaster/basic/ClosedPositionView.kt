/*
 * Callbacks a presenter uses to show or append a page of closed positions, besides the LoadFailed
 * callbacks.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.IHistoryPager
import net.lannevio.copymaster.sqlite.ClosedPosition

interface ClosedPositionView : LoadFailed {
    fun showClosedPositions(positions: IHistoryPager<ClosedPosition>, page: Int)

    fun appendClosedPositions(positions: List<ClosedPosition>, page: Int)
}
