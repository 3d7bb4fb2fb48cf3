package net.lannevio.copymaster.basic

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import net.lannevio.copymaster.bean.ChartYield

/**
 * @Description: ChartYield 视图。
 */
interface ChartView : LoadFailed {
    /**
     *
     * @param chartYield ChartYield
     */
    fun showChartData(chartYield: ChartYield)

    /**
     *
     * @param index Int
     * @param labels List<String>
     * @param entries List<Entry>
     * @param dataDescription List<Entry>
     */
    fun showLineChart(index: Int, labels: List<String>, entries: List<Entry>, dataDescription: List<Entry>)

    /**
     *
     * @param index Int
     * @param entries List<BarEntry>
     * @param labels List<String>
     * @param colors ArrayList<Int>
     */
    fun showBarChart(index: Int, entries: List<BarEntry>, labels: List<String>, colors: ArrayList<Int>)

    /**
     *
     * @param index Int
     * @param chartYieldFormat ChartYield
     */
    fun showChartYield(index: Int, chartYieldFormat: ChartYield)
}
