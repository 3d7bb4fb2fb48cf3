/*
 * Builds the picker in code: a vertical layout holding two horizontal rows of text buttons, one
 * row for the main chart and one for the sub chart. Each button's major flag decides which of the
 * two listener methods receives the pick. The listener is optional; without one, a tap only closes
 * the dialog.
 */
package net.lannevio.copymaster.widget

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.lannevio.chart.library.Indicator

/**
 * Picks the chart's indicators: the main chart's (MA, EMA, BOLL) and the sub chart's (MACD, RSI,
 * KDJ). A pick reports the indicator's name and closes the dialog.
 */
class PopUpIndicator(context: Context) : Dialog(context) {
    private var listener: IndicatorListener? = null

    interface IndicatorListener {
        fun onMajorSelected(indexName: String, index: Indicator)

        fun onMinorSelected(indexName: String, index: Indicator)
    }

    init {
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // true marks this row's picks for onMajorSelected.
        addSection(content, listOf(Indicator.MA, Indicator.EMA, Indicator.BOLL), true)
        // false sends this row's picks to onMinorSelected.
        addSection(content, listOf(Indicator.MACD, Indicator.RSI, Indicator.KDJ), false)
        setContentView(content)
    }

    fun setIndicatorListener(listener: IndicatorListener) {
        this.listener = listener
    }

    private fun addSection(content: LinearLayout, indicators: List<Indicator>, major: Boolean) {
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        for (indicator in indicators) {
            row.addView(TextView(context).apply {
                // The label and the reported indexName are both indicator.name, so they always
                // agree.
                text = indicator.name
                // setPadding takes raw pixels, so the buttons' size varies with screen density.
                setPadding(32, 24, 32, 24)
                setOnClickListener {
                    if (major) listener?.onMajorSelected(indicator.name, indicator)
                    else listener?.onMinorSelected(indicator.name, indicator)
                    // The dialog closes after the listener returns, whether or not a listener is
                    // set.
                    dismiss()
                }
            })
        }
        content.addView(row)
    }
}
