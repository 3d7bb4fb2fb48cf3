/*
 * Reads the order kind and the order result from the intent that start builds, then fills every
 * label in initView; initData has nothing to load. Prices are formatted with the contract's digits
 * from DataCache, the side name comes from a string array indexed by the result's type, and the
 * time stamp is treated as seconds.
 */
package net.lannevio.copymaster.activity.trade

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.bean.NewMarketOrderResult
import net.lannevio.marketmaster.appdemo2.R

/**
 * 下单成功: the result of an order, opened by the order screens. Type 0 is an executed market
 * order, 1 a placed pending order.
 */
class CreateSuccessActivity : BaseActivity() {

    /**
     * A missing extra gives 0, so the market-order title.
     */
    private val type: Int by lazy { intent.getIntExtra(EXTRA_TYPE, 0) }

    private val result: NewMarketOrderResult by lazy {
        // Cast on first access in initView; opening the activity without this extra throws there.
        intent.getSerializableExtra(EXTRA_RESULT) as NewMarketOrderResult
    }

    companion object {
        private const val EXTRA_TYPE = "CREATE_SUCCESS_TYPE"
        private const val EXTRA_RESULT = "CREATE_SUCCESS_RESULT"

        fun start(context: Context, type: Int, result: NewMarketOrderResult) {
            val intent = Intent(context, CreateSuccessActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_RESULT, result)
            // A non-Activity context has no task to put the screen in, so the new-task flag is
            // needed for startActivity to succeed.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_create_success

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.create_success_sure).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).text =
            getString(if (type == 0) R.string.create_success_market else R.string.create_success_pending)

        // Prices use the contract's digits when its settings are known.
        val digits = DataCache.getSymbolConfigs()[result.symbol]?.digits ?: 5
        // For example digits 3 gives "%.3f", so a price of 1.23456 shows as 1.235; without a
        // cached config the default 5 applies.
        val priceFormat = "%." + digits + "f"
        val types = resources.getStringArray(R.array.buy_or_sell_type)
        findViewById<TextView>(R.id.create_success_symbol).text = result.symbol
        findViewById<TextView>(R.id.create_success_ticket).text = result.ticket.toString()
        findViewById<TextView>(R.id.create_success_type).text =
            if (result.type in types.indices) types[result.type] else result.type.toString()
        findViewById<TextView>(R.id.create_success_volume).text = String.format("%.2f", result.volume)
        findViewById<TextView>(R.id.create_success_price).text = String.format(priceFormat, result.price)
        findViewById<TextView>(R.id.create_success_sl).text = String.format(priceFormat, result.stopLoss)
        findViewById<TextView>(R.id.create_success_tp).text = String.format(priceFormat, result.takeProfit)
        findViewById<TextView>(R.id.create_success_time).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(result.time * 1000))
    }

    override fun initData() {
    }
}
