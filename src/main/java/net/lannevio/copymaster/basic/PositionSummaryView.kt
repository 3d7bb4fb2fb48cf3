package net.lannevio.copymaster.basic

import net.lannevio.copymaster.sqlite.PositionSummary

/**
 * @Description: PositionSummary 视图。
 */
interface PositionSummaryView : LoadFailed {
    /**
     *
     * @param positionSummaries List<PositionSummary>
     */
    fun onLoadResult(data: List<PositionSummary>)
}
