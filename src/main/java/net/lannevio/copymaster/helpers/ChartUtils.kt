/*
 * Configures MPAndroidChart line and bar charts for several screens, then defines the axis label
 * formatters they install. Each init method works the same way on a nullable chart. It turns off
 * the description and legend, sets touch, drag and zoom flags, and places the axes. It then
 * derives y-axis bounds from the data, installs a formatter, and only then calls setData and
 * invalidate. The object keeps no state of its own. The formatters hold the label lists they are
 * given, so those lists must cover every x index the axis asks for. X values are treated as
 * 0-based category indices.
 */
package net.lannevio.copymaster.helpers

import android.graphics.Color

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.LineData

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.ValueFormatter

import net.lannevio.copymaster.bean.ChartYield

object ChartUtils {

    // 初始化顶部预览盈亏图
    fun initListedChartView(chart: LineChart?, lineData: LineData) {
        chart?.let {
            it.description.setEnabled(false) // 描述
            it.legend.setEnabled(false) // 图标说明文字
            it.setNoDataText("没有数据")
            it.setNoDataTextColor(Color.BLUE)
            it.setDrawGridBackground(false) // 后景是否有网格
            it.setDrawBorders(false) //边框
            it.setBorderWidth(0f)
            it.setTouchEnabled(false) // 可触摸
            it.setDragEnabled(false) // 拖拽
            it.setScaleXEnabled(false) // 缩放X
            it.setScaleYEnabled(false) // 缩放Y
            it.setPinchZoom(false) // 放大
            it.setDoubleTapToZoomEnabled(false)
            it.setHighlightPerTapEnabled(false)
            // 超出一跳边距后是否有回弹效果
            it.setDragDecelerationEnabled(false)
            // The friction coefficient only matters while drag deceleration is on, and the line
            // above turns it off.
            it.setDragDecelerationFrictionCoef(0.99f)
            it.xAxis.setEnabled(false)
            it.axisRight.setEnabled(false)
            it.axisLeft.setEnabled(false)

            chart.setData(lineData)

            chart?.invalidate()
        }
    }

    /***
     *  日，周，月收益
     */
    fun initSymbolBarChart(chart: BarChart?, lineData: BarData, xData:List<String>) {
        // An empty label list returns before any axis setup. This matters because
        // CyclicLabelFormatter takes the index modulo dates.size and would divide by zero, and the
        // axis maximum would become -0.5.
        if (xData.isEmpty()) {
            chart?.invalidate()
            return
        }
        
        chart?.let {
            it.setDrawBarShadow(false) ////ground bar
            it.setDrawValueAboveBar(true)

            it.description.setEnabled(false)
            it.legend.setEnabled(false) // 图标说明文字

            it.setTouchEnabled(true) //可触摸
            it .setDragEnabled(true) // 拖拽
            it.setScaleXEnabled(true) // 缩放X
            it.setScaleYEnabled(false) // 缩放Y
            it.setPinchZoom(true) // 放大

            it.setDoubleTapToZoomEnabled(false)  // 双击
            it.setHighlightPerTapEnabled(false)

            // 超出一跳边距后是否有回弹效果
            it.setDragDecelerationEnabled(false)
            it.setDragDecelerationFrictionCoef(0.99f)

            it.setExtraRightOffset(12f)
            it.setExtraLeftOffset(4f)

            val rightAxis = it.axisRight
            rightAxis.setEnabled(false) //右边的y轴不显示

            val xAxis = it.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)   // 标注显示在 下方
            xAxis.setDrawAxisLine(false) // 是否绘制轴线
            xAxis.setDrawGridLines(true)//设置x轴上每个点对应的线
            xAxis.setTextSize(8f)
            // A range from -0.5 to count - 0.5 centres each bar on its integer index with half a
            // slot either side. For example, 3 labels give -0.5..2.5, with bars at 0, 1 and 2.
            xAxis.setAxisMinimum(-0.5f)
            xAxis.setAxisMaximum(xData.count() - 0.5f)
            xAxis.setTextColor(Color.parseColor("#999999"))
            // Labels wrap around the list, so any index maps to some entry of xData.
            xAxis.setValueFormatter(CyclicLabelFormatter(xData, lineData))

            val leftYAxis = it.axisLeft

            leftYAxis.setTextColor(Color.parseColor("#999999"))
            leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART) // 标注显示在外层
            leftYAxis.setDrawGridLines(true)
            leftYAxis.setDrawAxisLine(true)
            leftYAxis.setLabelCount(5)
            // With one category both bounds come from l(): if l() is 50, f gets 55 and h gets 0;
            // if l() is -50, f gets 0 and h gets -55. With more categories only h is set, to the
            // lower of 1.1 × l() and 0.
            if (xData.count() <= 1) {
                if(lineData.yMin > 0f){
                    leftYAxis.setAxisMaximum(lineData.yMin *1.1f)
                    leftYAxis.setAxisMinimum(0f)
                }else{
                    leftYAxis.setAxisMaximum(0f)
                    leftYAxis.setAxisMinimum(lineData.yMin *1.1f)
                }
            }else{
                leftYAxis.setAxisMinimum(Math.min(lineData.yMin *1.1f, 0f))

            }
            leftYAxis.setGridColor(Color.parseColor("#CCCCCC"))
            leftYAxis.setGridLineWidth(1f)
            // Y labels are whole dollars, truncated toward zero.
            leftYAxis.setValueFormatter(IntegerDollarFormatter())

            it.setFitBars(true)
            // 设置动画效果
            it.animateY(500)

            // setData comes before the visible-range calls below because the library derives the x
            // scale from the axis range that setData computes.
            it.setData(lineData)

            // 少于6个数据时禁止拖动和缩放
            if(xData.count() < 6) {
                it.setScaleXEnabled(false)
                it.setTouchEnabled(false)
                it.setDragEnabled(false)
                xAxis.setLabelCount(xData.count())
            }else{
                // This branch only runs with 6 or more categories, so xScale always ends up as 6.
                // Six bars show at a time and the rest are reached by dragging.
                var xScale = if (xData.count() > 6 ) 6f else xData.count().toFloat()
                it.setVisibleXRangeMaximum(xScale)
                it.setVisibleXRange(0f,xScale)
            }

            chart?.invalidate()

        }

    }
    /**
     * The y bounds come from chartData.getY(), not from lineData, so the two must describe the
     * same series for the padding to fit the line.
     */
    fun initPowerYield(chart: LineChart?,lineData: LineData, chartData: ChartYield) {
        // On an empty y list maxOrNull() and minOrNull() give null, so both fall back to 0f and the fixed gap
        // below applies.
        val maxY =  chartData.getY().maxOrNull() ?: 0f
        val minY =  chartData.getY().minOrNull() ?: 0f
        chart?.let {

            it.description.setEnabled(false) // 描述
            it.legend.setEnabled(false) // 图标说明文字
            it.setNoDataText("没有数据")
            it.setNoDataTextColor(Color.BLUE)
            it.setDrawGridBackground(false) // 后景是否有网格
            it.setDrawBorders(false) //边框
            it.setBorderWidth(0f)
            it.setExtraRightOffset(30f)
            it.setExtraLeftOffset(4f)

            it.setTouchEnabled(true) //可触摸
            it.setDragEnabled(true) // 拖拽
            it.setScaleXEnabled(true) // 缩放X
            it.setScaleYEnabled(false) // 缩放Y
            it.setPinchZoom(false) // 放大


            it.setDoubleTapToZoomEnabled(false)
            it.setHighlightPerTapEnabled(false)
            // 超出一跳边距后是否有回弹效果
            it.setDragDecelerationEnabled(false)
            it.setDragDecelerationFrictionCoef(0.99f)

            it.setHighlightPerDragEnabled(false)
            it.setHighlightPerTapEnabled(false)

            it.axisRight.setEnabled(false)
            it.xAxis?.let {
                it.setPosition(XAxis.XAxisPosition.BOTTOM)   // 标注显示在 下方
                it.setDrawAxisLine(false)
                it.setDrawGridLines(false)
                it.setGranularity(1f)
                it.setTextColor(Color.parseColor("#999999"))
                it.setGranularityEnabled(true)
                // Forcing exactly 5 evenly spaced labels can place them between indices.
                // ChartYieldLabelFormatter truncates those positions to whole indices.
                it.setLabelCount(5, true)
                // maxY and minY are passed in, but the formatter only reads chartData.getX().
                it.setValueFormatter(ChartYieldLabelFormatter(chartData,maxY,minY, lineData))
            }

            it.axisLeft?.let {
                it.setLabelCount(chartData.getX().size, false)
                it.setTextColor(Color.parseColor("#999999"))
                it.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART) // 标注显示在外层
                it.setDrawGridLines(false)
                it.setLabelCount(5, true)

                // Padding is 5% of the data span on each side. For example, maxY 12 and minY 2
                // give a gap of 0.5 and an axis from 1.5 to 12.5. Flat data such as 3 and 3 has a
                // span of 0 and takes the fixed gap instead, giving -7 to 13.
                val absolute = Math.abs(maxY.minus(minY))
                if ( absolute > 0) {
                    var gap = absolute * 0.05F
                    it.setAxisMaximum(maxY + gap)
                    it.setAxisMinimum(minY - gap)
                }else
                {
                    var gap = 10f
                    it.setAxisMaximum(maxY + gap)
                    it.setAxisMinimum(minY - gap)
                }
                it.setGranularity(1f)
                it.setDrawAxisLine(true)
                it.setGridColor(Color.parseColor("#CCCCCC"))
                it.setGridLineWidth(1f)
                // Values are shown as already-scaled percentages, so 12.5 reads "12.50%".
                it.setValueFormatter(PercentAxisFormatter())

            }

            it.setData(lineData)

            it?.invalidate()

        }
    }

    /**
     * 余额趋势 图表配置
     */
    fun initBarChart(chart: BarChart?, lineData: BarData, dateData:List<String>) {
        chart?.let {
            it.setDrawBarShadow(false) ////ground bar
            it.setDrawValueAboveBar(true)

            it.description.setEnabled(false)
            it.legend.setEnabled(false) // 图标说明文字

            it.setTouchEnabled(true) //可触摸
            it .setDragEnabled(true) // 拖拽
            it.setScaleXEnabled(true) // 缩放X
            it.setScaleYEnabled(false) // 缩放Y
            it.setPinchZoom(false) // 放大


            it.setDoubleTapToZoomEnabled(false)
            it.setHighlightPerTapEnabled(false)

            // 超出一跳边距后是否有回弹效果
            it.setDragDecelerationEnabled(false)
            it.setDragDecelerationFrictionCoef(0.99f)

            it.setExtraRightOffset(12f)
            it.setExtraLeftOffset(4f)

            val rightAxis = it.axisRight
            rightAxis.setEnabled(false) //右边的y轴不显示

            val xAxis = it.xAxis

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)   // 标注显示在 下方
            xAxis.setDrawAxisLine(false) // 是否绘制轴线
            xAxis.setDrawGridLines(false)//设置x轴上每个点对应的线
            // The label count follows the number of dates but is not forced, so the library may
            // draw fewer labels.
            xAxis.setLabelCount(dateData.count(), false)
            // The same half-slot bounds as in initSymbolBarChart centre each bar on its date
            // index.
            xAxis.setAxisMinimum(-0.5f)
            xAxis.setAxisMaximum(dateData.count() - 0.5f)
            xAxis.setTextColor(Color.parseColor("#999999"))
            xAxis.setValueFormatter(DateAxisFormatter(dateData, lineData))

            val leftYAxis = it.axisLeft

            leftYAxis.setTextColor(Color.parseColor("#999999"))
            leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART) // 标注显示在外层
            leftYAxis.setDrawGridLines(false)
            leftYAxis.setDrawAxisLine(true)

            leftYAxis.setGranularity(1f)
            // lineMaxVal holds yMin, so the branches below test the data's lowest value against
            // zero.
            val lineMaxVal = lineData.yMin
            System.out.println("lineData. ${lineData.yMin} ${lineData.yMax}")
            // Seven labels are forced evenly between whatever minimum and maximum the axis ends up
            // with.
            leftYAxis.setLabelCount(7, true)
            // When l() and k() are both nonzero, neither bound is set here. Both zero gives -3 and
            // 3; l() = 0 with k() = 4 gives 7 and -3, a fixed margin of 3 either side.
            if (lineMaxVal == 0f && lineData.yMax == 0f) {
                leftYAxis.setAxisMinimum(-3f)
                leftYAxis.setAxisMaximum(3f)
            } else if (lineMaxVal == 0f && lineData.yMax != 0f) {
                leftYAxis.setAxisMaximum(lineData.yMax.plus(3f))
                leftYAxis.setAxisMinimum(lineData.yMin.minus(3f))

            } else if (lineMaxVal != 0f && lineData.yMax == 0f) {
                leftYAxis.setAxisMaximum(lineData.yMax.plus(3f))
                leftYAxis.setAxisMinimum(lineData.yMin.minus(3f))
            }

            leftYAxis.setGridColor(Color.parseColor("#CCCCCC"))
            leftYAxis.setGridLineWidth(1f)
            // Two decimals after a dollar sign, so 3 reads "$3.00" and -2.5 reads "$-2.50".
            // String.format uses the device's default locale, so the decimal separator can differ.
            leftYAxis.setValueFormatter(CurrencyAxisFormatter())

            it.setFitBars(true)
            it.animateY(500)

            it.setData(lineData)

            // At most 7 dates are visible at once. For example, 10 dates show 7 and can be
            // dragged, while 4 dates show a range of 4.
            val xScale = if (dateData.count() > 7) 7f else dateData.count().toFloat()
            it.setVisibleXRangeMaximum(7f)
            it.setVisibleXRange(0f,xScale)
            it?.invalidate()

        }

    }
    /**
     *   PowerNet、PowerBalance 图表配置
     */
    fun initPowerNetAndBalance(chart: LineChart?, lineData: LineData,dateData:List<String>) {
        // The y bounds are read from lineData before the chart is touched, and are shared by the x
        // formatter and the y-axis padding.
        val maxy =  lineData.yMax
        val miny =  lineData.yMin

        chart?.let {

            it.description.setEnabled(false) // 描述
            it.legend.setEnabled(false) // 图标说明文字
            it.setNoDataText("没有数据")
            it.setNoDataTextColor(Color.BLUE)
            it.setDrawGridBackground(false) // 后景是否有网格
            it.setDrawBorders(false) //边框
            it.setBorderWidth(0f)
            it.setExtraRightOffset(30f)
            it.setExtraLeftOffset(4f)

            it.setTouchEnabled(true) //可触摸
            it.setDragEnabled(true) // 拖拽
            it.setScaleXEnabled(true) // 缩放X
            it.setScaleYEnabled(false) // 缩放Y
            it.setPinchZoom(false) // 放大


            it.setDoubleTapToZoomEnabled(false)
            it.setHighlightPerTapEnabled(false)
            // 超出一跳边距后是否有回弹效果
            it.setDragDecelerationEnabled(false)
            it.setDragDecelerationFrictionCoef(0.99f)

            it.setHighlightPerDragEnabled(false)
            it.setHighlightPerTapEnabled(false)

            it.axisRight.setEnabled(false)
            it.xAxis?.let {
                it.setPosition(XAxis.XAxisPosition.BOTTOM)   // 标注显示在 下方
                it.setDrawAxisLine(false)
                it.setDrawGridLines(false)
                it.setTextColor(Color.parseColor("#999999"))
                it.setGranularity(1f)
                // Only the x minimum is pinned at 0. The maximum is left to the library, and
                // DateListFormatter must find a date at every index it produces.
                it.setAxisMinimum(0f)
                it.setGranularityEnabled(true)
                it.setLabelCount(5, true)
                it.setValueFormatter(DateListFormatter(dateData,maxy,miny, lineData))
            }

            it.axisLeft?.let {
                it.setTextColor(Color.parseColor("#999999"))
                it.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART) // 标注显示在外层
                it.setDrawGridLines(false)
                it.setDrawAxisLine(true)
                it.setGranularity(1f)
                it.setLabelCount(5, true)

                // The same 5% padding as initPowerYield applies. For example, a max of 100 and a
                // min of 40 give a gap of 3 and an axis from 37 to 103. Equal bounds fall back to
                // a gap of 10.
                val max = Math.abs(maxy - miny)

                if ( max > 0) {
                    val gap = max * 0.05f
                    it.setAxisMaximum(maxy + gap)
                    it.setAxisMinimum(miny - gap)

                }else
                {
                    val gap = 10f
                    it.setAxisMaximum(maxy + gap)
                    it.setAxisMinimum(miny - gap)
                }
                it.setGridColor(Color.parseColor("#CCCCCC"))
                it.setGridLineWidth(1f)
                // Whole dollars, truncated toward zero: 12.9 reads "$12" and -0.7 reads "$0".
                it.setValueFormatter(WholeDollarFormatter())
            }

            it.setData(lineData)

            it?.invalidate()

        }
    }

    /**
     *  定制 NetValue 图标的x轴格式
     */
    class DateListFormatter(private val dates : List<String>, private  val maxValue: Float, private val minValue: Float, private val lineData: LineData) : ValueFormatter() {
        /**
         * toInt truncates toward zero, so 2.8 maps to dates[2] and -0.5 maps to dates[0]. Any
         * position whose truncation falls outside 0 until dates.size throws
         * IndexOutOfBoundsException, so the list must span the whole visible axis.
         */
        override fun getFormattedValue(value: Float): String {
            return dates[value.toInt()]
        }
    }

    /**
     *  定制 balance 图标的x轴格式
     */
    class DateAxisFormatter(private val dates : List<String>, private val lineData: BarData) : ValueFormatter() {
        /**
         * Positions past the end are clamped to the last date. Truncation leaves -0.5 at index 0,
         * but values of -1 or below return "0". With an empty list, the clamp yields -1, so the
         * result is also "0".
         */
        override fun getFormattedValue(value: Float): String {
            var valueIndex = value.toInt()
            if (valueIndex >= dates.size) {
                valueIndex = dates.size - 1
            }
            if(valueIndex < 0) {
                return "0"

            }
            return dates[valueIndex]

        }
    }

    // balanceYAxis
    class CurrencyAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {

            return String.format("$%.2f", value)
        }
    }

    class PercentAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {

            // The doubled percent sign prints a literal %, so 7 reads "7.00%".
            return String.format("%.2f%%", value)
        }
    }

    /**
     * maxy and miny are plain constructor parameters and are not stored.
     */
    class ChartYieldLabelFormatter(private val chartData: ChartYield,maxy: Float,miny: Float, private val lineData: LineData) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            // Only the upper end is clamped. With 5 entries, a position of 7.4 truncates to 7 and
            // becomes index 4. Truncation sends -0.5 to index 0.
            var valueIndex = value.toInt()
            if (valueIndex >= chartData.getX().size) {
                valueIndex = chartData.getX().size - 1
            }

            return chartData.getX()[valueIndex]

        }
    }

    class WholeDollarFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {

            return String.format("$%d", value.toInt())
        }
    }
    /**
     * Formats exactly like WholeDollarFormatter: the value is truncated to an integer after a
     * dollar sign.
     */
    class IntegerDollarFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {

            return String.format("$%d", value.toInt())
        }
    }


    // 按数据个数循环取x轴标注
    class CyclicLabelFormatter( private val dates : List<String>,  private val lineData: BarData) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            // The index wraps with the remainder. With 7 dates, position 8 maps to dates[1].
            // Kotlin's % keeps the sign of the left side, so a position that truncates below 0
            // yields a negative index, while -0.5 truncates to 0 and maps to dates[0].
            return dates[value.toInt() % dates.size]
        }
    }
}
