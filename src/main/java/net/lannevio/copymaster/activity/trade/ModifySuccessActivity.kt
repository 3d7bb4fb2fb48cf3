/*
 * Reads the saved order from the intent that start builds, wires the back arrow and the sure
 * button to finish in initView, and formats every label in initData. Prices use the contract's
 * digits from DataCache, 2 when no config is cached, and the product name falls back to the raw
 * symbol.
 */
package net.lannevio.copymaster.activity.trade

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.sqlite.Mt5Order
import net.lannevio.marketmaster.appdemo2.R

/**
 * Shown after a pending order was modified: the order as saved (ticket, product, type, price,
 * volume, stop-loss and take-profit).
 */
class ModifySuccessActivity : BaseActivity() {

    private val order: Mt5Order by lazy {
        // Cast on first access in initData; an intent without this extra throws there.
        intent.getSerializableExtra(EXTRA_ORDER) as Mt5Order
    }

    override fun getLayoutId(): Int = R.layout.activity_modify_success

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.modify_success)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.ms_sure).setOnClickListener { finish() }
    }

    override fun initData() {
        val digits = DataCache.getSymbolConfigs()[order.symbol]?.digits ?: 2
        val name = ProductRepository.findProduct(order.symbol)?.showName() ?: order.symbol
        // The ticket follows the title string directly, then a space and the name.
        findViewById<TextView>(R.id.ms_title).text = "${getString(R.string.modify_title_number)}${order.ticket} $name"
        // A null type is named as type 0.
        findViewById<TextView>(R.id.ms_type).text = ConvertUtils.getBuySellTypeName(this, order.type ?: 0)
        findViewById<TextView>(R.id.ms_price).text =
            "${getString(R.string.modify_success_price)}: ${String.format("%.${digits}f", order.priceOrder ?: 0f)}"
        findViewById<TextView>(R.id.ms_volume).text =
            "${getString(R.string.modify_success_volume)}: ${String.format("%.2f", order.initialVolume)}${getString(R.string.dot)}"
        findViewById<TextView>(R.id.ms_sl).text =
            "${getString(R.string.stop)}: ${if (order.sl == 0f) "-" else String.format("%.${digits}f", order.sl)}"
        findViewById<TextView>(R.id.ms_tp).text =
            "${getString(R.string.limit)}: ${if (order.tp == 0f) "-" else String.format("%.${digits}f", order.tp)}"
    }

    companion object {
        private const val EXTRA_TYPE = "MODIFY_SUCCESS_TYPE"
        private const val EXTRA_ORDER = "MODIFY_SUCCESS_ORDER"

        /** [type] is the kind of order modified (1: a pending order). */
        fun start(context: Context, type: Int, order: Mt5Order) {
            val intent = Intent(context, ModifySuccessActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ORDER, order)
            // No new-task flag is added, so the context should be an Activity.
            context.startActivity(intent)
        }
    }
}
