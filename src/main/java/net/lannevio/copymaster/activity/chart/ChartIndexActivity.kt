/*
 * Lists every chart indicator with its stored parameter string and lets the user edit the selected
 * one. load builds one ChartIndex per Indicator value, merging stored rows by name, and hands them
 * to showChartIndexes. That method keeps the list in indexes and adds one clickable row view for
 * each entry. selectChartIndex records the position in selected, highlights that row and puts its
 * parameters in the edit box. save and reset change the store and then call reloadSelected, which
 * rebuilds the list and selects the same position again; because rows follow Indicator.values()
 * order, that position still names the same indicator.
 */
package net.lannevio.copymaster.activity.chart

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lannevio.chart.library.Indicator
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.ChartIndexView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.sqlite.ChartIndex
import net.lannevio.marketmaster.appdemo2.R
import net.lannevio.tickcopy.sqlite.ChartIndexDao

/**
 * Indicator settings: one row per chart indicator with its saved parameters (the ChartIndex
 * table); the row of the name it was opened with is selected. Save stores the typed parameters for
 * the selected indicator, Reset deletes them so the chart uses its defaults. ChartActivity applies
 * them again when it resumes.
 */
class ChartIndexActivity : BaseActivity(), ChartIndexView {

    companion object {
        /**
         * Intent extra holding the indicator name to preselect; it is read once, in initData.
         */
        private const val EXTRA_NAME = "CHART_INDEX_NAME"

        fun start(context: Context, name: String) {
            context.startActivity(Intent(context, ChartIndexActivity::class.java).putExtra(EXTRA_NAME, name))
        }
    }

    /**
     * Lazy, so the DAO session is looked up only on first use.
     */
    private val dao: ChartIndexDao by lazy { App.getInstance().daoSession.chartIndexDao }
    /**
     * Rows in display order, parallel to the child views of chart_index_list; selected is an index
     * into this list.
     */
    private var indexes: List<ChartIndex> = emptyList()
    private var selected = 0

    override fun getLayoutId(): Int = R.layout.activity_chart_index

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.chart_index_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.chart_index_save).setOnClickListener { save() }
        findViewById<Button>(R.id.chart_index_reset).setOnClickListener { reset() }
    }

    override fun initData() {
        load()
        val name = intent.getStringExtra(EXTRA_NAME)
        // An unknown or missing name makes indexOfFirst return -1, which coerceAtLeast turns into
        // 0, so the first row is selected.
        selectChartIndex(indexes.indexOfFirst { it.name == name }.coerceAtLeast(0))
    }

    /** One ChartIndex per indicator: the saved row, or one with empty parameters. */
    private fun load() {
        // Stored rows keyed by indicator name; a stored name that matches no Indicator value is
        // never shown.
        val saved = dao.loadAll().associateBy { it.name }
        // Must run before showChartIndexes, which only appends views.
        clearChartIndexes()
        showChartIndexes(Indicator.values().map { saved[it.name] ?: ChartIndex(null, it.name, "") })
    }

    private fun save() {
        val text = findViewById<EditText>(R.id.chart_index_params).text.toString().trim()
        // Each comma-separated piece becomes a Double, or null if it does not parse. For example "
        // 20, 2 " gives [20.0, 2.0] and "20,x" gives [20.0, null]. An empty box gives an empty
        // list.
        val values = if (text.isEmpty()) emptyList() else text.split(',').map { it.trim().toDoubleOrNull() }
        val index = indexes[selected]
        // BOLL takes a period and a width, MACD and KDJ three lengths; MA, EMA and RSI one line a period.
        val count = when (index.name) { "BOLL" -> 2; "MACD", "KDJ" -> 3; else -> values.size }
        // Rejects any unparsed or non-positive value, and for BOLL, MACD and KDJ a non-empty list
        // of the wrong length. An empty list always passes and stores an empty string, which the
        // rows show as the default.
        if (values.any { it == null || it <= 0 } || values.isNotEmpty() && values.size != count) {
            ToastUtils.show(this, R.string.chart_index_invalid)
            return
        }
        // Whole numbers are stored without a fraction: [20.0, 2.5] becomes "20,2.5". The !! holds
        // because the check above already rejected nulls.
        index.params = values.joinToString(",") { v -> if (v!! % 1.0 == 0.0) v.toLong().toString() else v.toString() }
        dao.insertOrReplace(index)
        ToastUtils.show(this, R.string.chart_index_saved)
        reloadSelected()
    }

    private fun reset() {
        val index = indexes[selected]
        // A row that was never stored has a null id and nothing to delete.
        if (index.id != null) dao.deleteByKey(index.id)
        reloadSelected()
    }

    private fun reloadSelected() {
        // Kept before load, because load empties indexes.
        val position = selected
        load()
        selectChartIndex(position)
    }

    override fun showChartIndexes(chartIndexes: List<ChartIndex>) {
        indexes = chartIndexes
        val list = findViewById<LinearLayout>(R.id.chart_index_list)
        chartIndexes.forEachIndexed { position, index ->
            list.addView(TextView(this).apply {
                val params = index.params
                text = index.name + "  " + if (params.isNullOrEmpty()) getString(R.string.chart_index_default) else params
                setPadding(24, 20, 24, 20)
                // Each row captures its own position for the click.
                setOnClickListener { selectChartIndex(position) }
            })
        }
    }

    override fun selectChartIndex(position: Int) {
        // Ignores positions outside the list, including every position while the list is empty.
        if (position !in indexes.indices) return
        selected = position
        val list = findViewById<LinearLayout>(R.id.chart_index_list)
        // Casts each child to TextView, which holds while only showChartIndexes adds views to this
        // list.
        for (i in 0 until list.childCount) {
            (list.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == position) R.color.red else R.color.main_content)
            )
        }
        findViewById<EditText>(R.id.chart_index_params).setText(indexes[position].params ?: "")
    }

    override fun clearChartIndexes() {
        indexes = emptyList()
        findViewById<LinearLayout>(R.id.chart_index_list).removeAllViews()
    }
}
