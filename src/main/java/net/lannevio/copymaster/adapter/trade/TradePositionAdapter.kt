/*
 * Shows a list of open trading positions, one row each, with open and current price, volume,
 * profit, stop levels and copy-trade details. setData replaces the rows and keeps the expanded row
 * by ticket. updateItem writes new prices and profit from a price tick straight into visible rows.
 * updateTraderInfo swaps the nickname cache and redraws every row. The list, the index of the one
 * expanded row and the nickname cache are the state these calls share.
 */
package net.lannevio.copymaster.adapter.trade

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.lannevio.copymaster.activity.chart.ChartActivity
import net.lannevio.copymaster.activity.trade.ModifyStoppedActivity
import net.lannevio.copymaster.activity.trade.ModifyUnwindActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.helpers.VolumeValidator
import net.lannevio.copymaster.product.ProductManager
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.marketmaster.appdemo2.R

class TradePositionAdapter(val context: Context) : RecyclerView.Adapter<TradePositionAdapter.ViewHolder>() {
    /**
     * Row order follows this list, and expandPosition and every click listener refer to items by
     * their index in it.
     */
    val list = arrayListOf<Position>()
    /**
     * Index of the single expanded row, or -1 when none is expanded.
     */
    private var expandPosition = -1
    /**
     * Loaded on first bind; each bound position's symbol must match exactly one product code, or
     * single in onBindViewHolder throws.
     */
    private val products by lazy { ProductRepository.getProductList() }
    /**
     * Nicknames keyed by a position's trader value, filled only through updateTraderInfo.
     */
    private val traderCache = hashMapOf<String, TraderNicknames>()
    private val inflater = LayoutInflater.from(context)

    fun setData(positions: List<Position>) {
        // Read the expanded ticket before clearing, since indexes shift. Example: ticket 501
        // expanded at index 2 and now at index 0 gives expandPosition 0; if 501 is gone,
        // indexOfFirst returns -1 and nothing stays expanded.
        val expandedTicket = list.getOrNull(expandPosition)?.ticket
        list.clear()
        list.addAll(positions)
        expandPosition = if (expandedTicket == null) -1 else list.indexOfFirst { it.ticket == expandedTicket }
        notifyDataSetChanged()
    }

    /** 持仓更新 */
    fun updateItem(priceTick: RecievePriceTick, recycler: RecyclerView) {
        // Every position on the tick's symbol is updated, so several rows can change for one tick.
        list.forEachIndexed { index, p ->
            val product = DataCache.getSymbolConfigs()[priceTick.symbol]
            // When the symbol has no config, prices fall back to two decimals.
            val digits = product?.digits ?: 2
            if (p.symbol == priceTick.symbol) {
                // Buy-side positions take the tick's bid and all others its ask.
                p.currentPrice =
                    if (VolumeValidator.isMarketBuy(p.type)) priceTick.bid else priceTick.ask
                // The clearOnLogout flag picks where profit comes from: the cached position looked
                // up by ticket as a string, or ProductManager by ticket.
                p.profit = if (App.instance.clearOnLogout) {
                    DataCache.instance.getPosition(p.ticket.toString())?.profit
                } else {
                    ProductManager.getPositionProfit(p.ticket)
                }
                // Only attached rows have a holder. Other rows show the updated list values when
                // next bound, and profit colour is not recalculated here.
                val vh = recycler.findViewHolderForAdapterPosition(index)
                (vh as? ViewHolder)?.run {
                    // Digits build the pattern, e.g. 5 gives "%.5f", so 1.2345 shows as "1.23450".
                    this.newPrice.text = String.format("%.${digits}f", p.currentPrice)
                    this.profit.text = String.format("%.2f", p.profit)
                }
            }
        }
    }

    /**
     * Replaces the whole cache rather than merging, then rebinds so every row's nickname field
     * reflects it.
     */
    fun updateTraderInfo(traders: HashMap<String, TraderNicknames>) {
        traderCache.clear()
        traderCache.putAll(traders)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_trade_position, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // single throws if no product or more than one product has this symbol as its code.
        val product = products.single { it.code == list[position].symbol }
        val _productCache = DataCache.getSymbolConfigs()[list[position].symbol]
        val digits = _productCache?.digits ?: 2
        holder.run {
            kind.text = product.showName()
            basic.text = String.format("%.${digits}f", list[position].openPrice)
            // Volume passes through identityDouble, shows two decimals and is followed by the dot
            // string resource.
            size.text = String.format(
                "%.2f${context.getString(R.string.dot)}",
                ConvertUtils.instance.identityDouble(list[position].volume)
            )
            newPrice.text = String.format("%.${digits}f", list[position].currentPrice)
            profit.text =
                ConvertUtils.instance.formatCurrency(list[position].profit.toDouble())
            // openTime is multiplied by 1000 before formatting.
            datetime.text =
                ConvertUtils.instance.formatTimestamp(list[position].openTime * 1000, "yyyy-MM-dd HH:mm:ss")
            // 持仓类型
            if (TradeHelper.instance.isBuySideType(list[position].type)) {
                // Buy rows colour type and size with FALL and sell rows with RISE.
                type.text = context.getString(R.string.buy)
                TextColorHelper.setTextColors(context, TextColor.FALL, type, size)
            } else {
                type.text = context.getString(R.string.sell)
                TextColorHelper.setTextColors(context, TextColor.RISE, type, size)
            }
            // 计算盈利颜色
            TextColorHelper.setTextColors(
                context,
                when {
                    // Profit above zero gets RISE, below zero FALL, and exactly zero BLACK.
                    list[position].profit > 0f -> TextColor.RISE
                    list[position].profit < 0f -> TextColor.FALL
                    else -> TextColor.BLACK
                },
                profit
            )
            // 十字部分
            val1.text = if (list[position].sl > 0) String.format("%.${digits}f", list[position].sl) else "-"
            // As with sl above, a tp of zero or less shows "-".
            val3.text = if (list[position].tp > 0) String.format("%.${digits}f", list[position].tp) else "-"
            val5.text = list[position].ticket.toString()
            // Commission is always formatted here; with clearOnLogout set, the block at the end of
            // bind rewrites this text.
            val6.text = String.format("%.2f", list[position].commission)
            // 跟单信息
            if (App.instance.allowMarketOrder) {
                // isFollow 0 shows the self-trade label, 1 or 2 the follow-trade label, and any
                // other value "--".
                val7.text =
                    when (list[position].isFollow) {
                        0 -> context.getString(R.string.follow_model_self_trade)
                        1, 2 -> context.getString(R.string.follow_mode_follow_trade)
                        else -> "--"
                    }
                // Shows "--" until updateTraderInfo supplies a nickname for this trader.
                val8.text = traderCache[list[position].trader]?.nickName ?: "--"
            } else {
                val7.text = "--"
                val8.text = "--"
            }
            // 展开/收起
            layout.setOnClickListener {
                // Tapping the expanded row collapses it and tapping another moves the expansion
                // there. The full rebind hides the previously expanded row.
                expandPosition = if (expandPosition == position) -1 else position
                notifyDataSetChanged()
            }
            // Rebinding sets visibility each time, so recycled holders never keep another row's
            // expanded state.
            expand.visibility = if (position == expandPosition) View.VISIBLE else View.GONE
            // 操作
            unwind.setOnClickListener {
                // Listeners capture the index at bind time and read the list at that index when
                // tapped.
                ModifyUnwindActivity.start(context, list[position])
            }
            stop.setOnClickListener {
                ModifyStoppedActivity.stopLauncher.start(context, list[position])
            }
            chart.setOnClickListener {
                ChartActivity.start(context, list[position].symbol)
            }
            // The commission field and its label are shown only when autoConfirm is set.
            if (App.instance.autoConfirm) {
                val6.visibility = View.VISIBLE
                tips6.visibility = View.VISIBLE
            } else {
                val6.visibility = View.GONE
                tips6.visibility = View.GONE
            }
            // The copy-trade fields and their labels are shown only when allowMarketOrder is set,
            // matching the text chosen above.
            if (App.instance.allowMarketOrder) {
                val7.visibility = View.VISIBLE
                tips7.visibility = View.VISIBLE
                val8.visibility = View.VISIBLE
                tips8.visibility = View.VISIBLE
            } else {
                val7.visibility = View.GONE
                tips7.visibility = View.GONE
                val8.visibility = View.GONE
                tips8.visibility = View.GONE
            }
            if (App.instance.clearOnLogout) {
                // Under clearOnLogout a null commission shows "-" instead of a formatted number.
                if (list[position].commission != null) {
                    val6.text = String.format("%.2f", list[position].commission)
                } else {
                    val6.text = "-"
                }
            }
        }
    }

    /**
     * Views are looked up once when the holder is created and reused for every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 第一排部分
        val layout = itemView.findViewById<RelativeLayout>(R.id.item_cpm_layout)
        val kind = itemView.findViewById<TextView>(R.id.item_ph_kind)
        val type = itemView.findViewById<TextView>(R.id.item_ph_type)
        val size = itemView.findViewById<TextView>(R.id.item_ph_size)
        val basic = itemView.findViewById<TextView>(R.id.item_ph_basic)
        val newPrice = itemView.findViewById<TextView>(R.id.item_ph_new)
        val profit = itemView.findViewById<TextView>(R.id.item_ph_profit)
        // 展开部分
        val expand = itemView.findViewById<LinearLayout>(R.id.item_cpm_expand)
        val datetime = itemView.findViewById<TextView>(R.id.item_cpm_datetime)
        // 十字部分
        val val1 = itemView.findViewById<TextView>(R.id.item_cpm_val1)
        val val3 = itemView.findViewById<TextView>(R.id.item_cpm_val3)
        val val5 = itemView.findViewById<TextView>(R.id.item_cpm_val5)
        val val6 = itemView.findViewById<TextView>(R.id.item_cpm_val6)
        val val7 = itemView.findViewById<TextView>(R.id.item_cpm_val7)
        val val8 = itemView.findViewById<TextView>(R.id.item_cpm_val8)
        // 操作
        val unwind = itemView.findViewById<TextView>(R.id.item_cpm_unwind)
        val stop = itemView.findViewById<TextView>(R.id.item_cpm_stop)
        val chart = itemView.findViewById<TextView>(R.id.item_cpm_chart)
        // 提示
        val tips6 = itemView.findViewById<TextView>(R.id.item_cpm_tips6)
        val tips7 = itemView.findViewById<TextView>(R.id.item_cpm_tips7)
        val tips8 = itemView.findViewById<TextView>(R.id.item_cpm_tips8)
    }

    /**
     * Follows the list, so setData must be followed by a notify call, as it is.
     */
    override fun getItemCount(): Int {
        return list.size
    }
}
