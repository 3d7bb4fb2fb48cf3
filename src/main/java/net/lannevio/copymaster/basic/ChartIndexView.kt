/*
 * Shows a list of ChartIndex entries, selects one by position, or clears them.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.sqlite.ChartIndex

interface ChartIndexView {

    fun showChartIndexes(chartIndexes: List<ChartIndex>)

    fun selectChartIndex(position: Int)

    fun clearChartIndexes()
}
