package net.lannevio.copymaster.helpers

import android.graphics.Color

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.LineData

import f.i.c.a.e.j_2
import f.i.c.a.e.k_2
import f.i.c.a.g.l_2

import net.lannevio.copymaster.bean.ChartYield

object ChartUtils {

    // 初始化顶部预览盈亏图
    fun initListedChartView(chart: LineChart?, lineData: LineData) {
        // A null chart is left alone and lineData is never attached.
        chart?.let {
            it.description.a(false) // 描述
            it.legend.a(false) // 图标说明文字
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
            it.setDragDecelerationFrictionCoef(0.99f)
            it.xAxis.a(false)
            it.axisRight.a(false)
            it.axisLeft.a(false)

            chart.setData(lineData)

            chart?.invalidate()
        }
    }

    /***
     *  日，周，月收益
     */
    fun initSymbolBarChart(chart: BarChart?, lineData: BarData, xData:List<String>) {
        // An empty xData returns before any setup, which also keeps CyclicLabelFormatter from
        // taking a modulo by zero.
        if (xData.isEmpty()) {
            chart?.invalidate()
            return
        }
        
        chart?.let {
            it.setDrawBarShadow(false) ////ground bar
            it.setDrawValueAboveBar(true)

            it.description.a(false)
            it.legend.a(false) // 图标说明文字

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
            rightAxis.a(false) //右边的y轴不显示

            val xAxis = it.xAxis
            xAxis.a(j_2.a_2.BOTTOM)   // 标注显示在 下方
            xAxis.d(false) // 是否绘制轴线
            xAxis.c(true)//设置x轴上每个点对应的线
            xAxis.a(8f)
            // Both x bounds sit half a step outside the first and last index, so 4 labels span
            // -0.5 to 3.5.
            xAxis.h(-0.5f)
            xAxis.f(xData.count() - 0.5f)
            xAxis.a(Color.parseColor("#999999"))
            xAxis.a(CyclicLabelFormatter(xData, lineData))

            val leftYAxis = it.axisLeft

            leftYAxis.a(Color.parseColor("#999999"))
            leftYAxis.a(k_2.b_2.OUTSIDE_CHART) // 标注显示在外层
            leftYAxis.c(true)
            leftYAxis.d(true)
            leftYAxis.e(5)
            // With one category both bounds come from l(): if l() is 50, f gets 55 and h gets 0;
            // if l() is -50, f gets 0 and h gets -55. With more categories only h is set, to 1.1 ×
            // l().
            if (xData.count() <= 1) {
                if(lineData.l() > 0f){
                    leftYAxis.f(lineData.l() *1.1f)
                    leftYAxis.h(0f)
                }else{
                    leftYAxis.f(0f)
                    leftYAxis.h(lineData.l() *1.1f)
                }
            }else{
                leftYAxis.h(lineData.l() *1.1f)

            }
            leftYAxis.d(Color.parseColor("#CCCCCC"))
            leftYAxis.j(1f)
            leftYAxis.a(IntegerDollarFormatter())

            it.setFitBars(true)
            // 设置动画效果
            it.a(500)

            it.setData(lineData)

            // 少于6个数据时禁止拖动和缩放
            if(xData.count() < 6) {
                // These calls come after the touch settings above and override them, so with fewer
                // than six categories the chart cannot be dragged or zoomed.
                it.setScaleXEnabled(false)
                it.setTouchEnabled(false)
                it.setDragEnabled(false)
                xAxis.e(xData.count())
            }else{
                // This branch only runs with six or more categories, so xScale is always 6f and at
                // most six x units show at once.
                var xScale = if (xData.count() > 6 ) 6f else xData.count().toFloat()
                it.setVisibleXRangeMaximum(xScale)
                it.f(0f,xScale)
            }

            chart?.invalidate()

        }

    }
    fun initPowerYield(chart: LineChart?,lineData: LineData, chartData: ChartYield) {
        // On an empty y list max() and min() give null, so both fall back to 0f and the fixed gap
        // below applies.
        val maxY =  chartData.getY().max() ?: 0f
        val minY =  chartData.getY().min() ?: 0f
        chart?.let {

            it.description.a(false) // 描述
            it.legend.a(false) // 图标说明文字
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

            it.axisRight.a(false)
            it.xAxis?.let {
                it.a(j_2.a_2.BOTTOM)   // 标注显示在 下方
                it.d(false)
                it.c(false)
                it.i(1f)
                it.a(Color.parseColor("#999999"))
                it.h(true)
                it.a(5, true)
                it.a(ChartYieldLabelFormatter(chartData,maxY,minY, lineData))
            }

            it.axisLeft?.let {
                it.a(chartData.getX().size, false)
                it.a(Color.parseColor("#999999"))
                it.a(k_2.b_2.OUTSIDE_CHART) // 标注显示在外层
                it.c(false)
                it.a(5, true)

                // Bounds are padded by 5% of the y span: maxY 20 and minY -10 give a gap of 1.5,
                // so 21.5 and -11.5. A flat or empty series has zero span and takes a fixed gap of
                // 10 instead, so a flat line at 3 gets 13 and -7.
                val absolute = Math.abs(maxY.minus(minY))
                if ( absolute > 0) {
                    var gap = absolute * 0.05F
                    it.f(maxY + gap)
                    it.h(minY - gap)
                }else
                {
                    var gap = 10f
                    it.f(maxY + gap)
                    it.h(minY - gap)
                }
                it.i(1f)
                it.d(true)
                it.d(Color.parseColor("#CCCCCC"))
                it.j(1f)
                it.a(PercentAxisFormatter())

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

            it.description.a(false)
            it.legend.a(false) // 图标说明文字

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
            rightAxis.a(false) //右边的y轴不显示

            val xAxis = it.xAxis

            xAxis.a(j_2.a_2.BOTTOM)   // 标注显示在 下方
            xAxis.d(false) // 是否绘制轴线
            xAxis.c(false)//设置x轴上每个点对应的线
            xAxis.a(dateData.count(), false)
            xAxis.h(-0.5f)
            xAxis.f(dateData.count() - 0.5f)
            xAxis.a(Color.parseColor("#999999"))
            xAxis.a(DateAxisFormatter(dateData, lineData))

            val leftYAxis = it.axisLeft

            leftYAxis.a(Color.parseColor("#999999"))
            leftYAxis.a(k_2.b_2.OUTSIDE_CHART) // 标注显示在外层
            leftYAxis.c(false)
            leftYAxis.d(true)

            leftYAxis.i(1f)
            val lineMaxVal = lineData.l()
            System.out.println("lineData. ${lineData.l()} ${lineData.k()}")
            leftYAxis.a(7, true)
            // When l() and k() are both nonzero, neither bound is set here. Both zero gives -3 and
            // 3; l() = 0 with k() = 4 gives 7 and 1, a fixed margin of 3 either side.
            if (lineMaxVal == 0f && lineData.k() == 0f) {
                leftYAxis.h(-3f)
                leftYAxis.f(3f)
            } else if (lineMaxVal == 0f && lineData.k() != 0f) {
                leftYAxis.f(lineData.k().plus(3f))
                leftYAxis.h(lineData.k().minus(3f))

            } else if (lineMaxVal != 0f && lineData.k() == 0f) {
                leftYAxis.f(lineData.l().plus(3f))
                leftYAxis.h(lineData.l().minus(3f))
            }

            leftYAxis.d(Color.parseColor("#CCCCCC"))
            leftYAxis.j(1f)
            leftYAxis.a(CurrencyAxisFormatter())

            it.setFitBars(true)
            it.a(500)

            it.setData(lineData)

            // xScale is capped at 7 by the count, while the visible range maximum is always 7.
            val xScale = if (dateData.count() > 7) 7f else dateData.count().toFloat()
            it.setVisibleXRangeMaximum(7f)
            it.f(0f,xScale)
            it?.invalidate()

        }

    }
    /**
     *   PowerNet、PowerBalance 图表配置
     */
    fun initPowerNetAndBalance(chart: LineChart?, lineData: LineData,dateData:List<String>) {
        val maxy =  lineData.k()
        val miny =  lineData.l()

        chart?.let {

            it.description.a(false) // 描述
            it.legend.a(false) // 图标说明文字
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

            it.axisRight.a(false)
            it.xAxis?.let {
                it.a(j_2.a_2.BOTTOM)   // 标注显示在 下方
                it.d(false)
                it.c(false)
                it.a(Color.parseColor("#999999"))
                it.i(1f)
                it.h(0f)
                it.h(true)
                it.a(5, true)
                it.a(DateListFormatter(dateData,maxy,miny, lineData))
            }

            it.axisLeft?.let {
                it.a(Color.parseColor("#999999"))
                it.a(k_2.b_2.OUTSIDE_CHART) // 标注显示在外层
                it.c(false)
                it.d(true)
                it.i(1f)
                it.a(5, true)

                // Same 5% padding as initPowerYield: k() 100 and l() 60 give a gap of 2, so 102
                // and 58.
                val max = Math.abs(maxy - miny)

                if ( max > 0) {
                    val gap = max * 0.05f
                    it.f(maxy + gap)
                    it.h(miny - gap)

                }else
                {
                    val gap = 10f
                    it.f(maxy + gap)
                    it.h(miny - gap)
                }
                it.d(Color.parseColor("#CCCCCC"))
                it.j(1f)
                it.a(WholeDollarFormatter())
            }

            it.setData(lineData)

            it?.invalidate()

        }
    }

    /**
     *  定制 NetValue 图标的x轴格式
     */
    class DateListFormatter(private val dates : List<String>, private  val maxValue: Float, private val minValue: Float, private val lineData: LineData) : l_2() {
        override fun a(value: Float): String {
            return dates[value.toInt()]
        }
    }

    /**
     *  定制 balance 图标的x轴格式
     */
    class DateAxisFormatter(private val dates : List<String>, private val lineData: BarData) : l_2() {
        override fun a(value: Float): String {
            // Indexes past the end clamp to the last date; with 3 dates, 5.2 shows the third.
            // toInt truncates toward zero, so -0.5 still maps to index 0 and only values at or
            // below -1 give "0".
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
    class CurrencyAxisFormatter : l_2() {
        override fun a(value: Float): String {

            // Two decimals with no grouping, so 1234.5 becomes "$1234.50". The decimal separator
            // follows the default locale.
            return String.format("$%.2f", value)
        }
    }

    class PercentAxisFormatter : l_2() {
        override fun a(value: Float): String {

            // The value is printed as a percent without scaling: 12.5 becomes "12.50%".
            return String.format("%.2f%%", value)
        }
    }

    class ChartYieldLabelFormatter(private val chartData: ChartYield,maxy: Float,miny: Float, private val lineData: LineData) : l_2() {

        override fun a(value: Float): String {
            // Values at or past the label count clamp to the last label.
            var valueIndex = value.toInt()
            if (valueIndex >= chartData.getX().size) {
                valueIndex = chartData.getX().size - 1
            }

            return chartData.getX()[valueIndex]

        }
    }

    class WholeDollarFormatter : l_2() {
        override fun a(value: Float): String {

            // toInt truncates toward zero, so 9.9 becomes "$9" and -9.9 becomes "$-9".
            return String.format("$%d", value.toInt())
        }
    }
    class IntegerDollarFormatter : l_2() {
        override fun a(value: Float): String {

            // Same output as WholeDollarFormatter.
            return String.format("$%d", value.toInt())
        }
    }


    // 按数据个数循环取x轴标注
    class CyclicLabelFormatter( private val dates : List<String>,  private val lineData: BarData) : l_2() {

        override fun a(value: Float): String {
            // Labels repeat by position: with 3 dates, 4.0 shows the second.
            return dates[value.toInt() % dates.size]
        }
    }
}
