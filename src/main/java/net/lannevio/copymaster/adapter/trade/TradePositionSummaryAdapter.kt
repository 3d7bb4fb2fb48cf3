/*
 * Shows position summaries, grouped by symbol and side, in a RecyclerView and refreshes their
 * profit as price ticks arrive. setData replaces the backing list and rebinds every row.
 * onBindViewHolder fills each row from that list and from the product list, which is loaded on
 * first use. updateItem looks for rows matching a tick's symbol, stores the price for the row's
 * side, and adds up profit again from the open positions. It then repaints only the profit text,
 * and only for rows that currently have a holder. Tapping a row opens the contract screen for that
 * symbol and side.
 */
package net.lannevio.copymaster.adapter.trade

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.lannevio.copymaster.activity.history.PositionSummaryContractActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.product.ProductManager
import net.lannevio.copymaster.sqlite.PositionSummary
import net.lannevio.marketmaster.appdemo2.R

class TradePositionSummaryAdapter(val context: Context) : RecyclerView.Adapter<TradePositionSummaryAdapter.ViewHolder>() {

    private var mExpandPosition = -1

    val list = ArrayList<PositionSummary>()

    private val inflate = LayoutInflater.from(context)

    private val traderCache = HashMap<String, TraderNicknames>()

    /**
     * lazy defers ProductRepository.getProductList() until products is first read during a bind,
     * then keeps that result for the adapter's lifetime.
     */
    private val productsLazy = lazy { ProductRepository.getProductList() }

    private val products by productsLazy


    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // single requires exactly one product whose code equals the row's symbol; none or several
        // makes it throw.
        val product = products.single { it.code == list[position].symbol }
        val symbolConfig = DataCache.getSymbolConfigs().get(list[position].symbol)
        val digits = symbolConfig?.digits

        holder.kind.text = product.showName()

        holder.basic.text =list[position].avgPrice

        // Volume is shown with two decimals, e.g. 1.5 becomes "1.50".
        holder.size.text = String.format("%.2f",
                ConvertUtils.instance.identityDouble(list[position].volume))

        holder.profit.text = ConvertUtils.instance.formatCurrency(list[position].profit.toDouble())

        // The side label is coloured by side, not by profit: buy rows get FALL, sell rows get
        // RISE.
        if (TradeHelper.instance.isBuySideType(list[position].type)) {
            holder.type.text = context.getString(R.string.buy)
            TextColorHelper.setTextColors(context, TextColor.FALL, holder.type)
        } else {
            holder.type.text = context.getString(R.string.sell)
            TextColorHelper.setTextColors(context, TextColor.RISE, holder.type)
        }

        val profit = list[position].profit
        // The sign of profit picks the colour, e.g. 12.5 gives RISE, -3 gives FALL and exactly 0
        // gives BLACK.
        val color =
                if (profit > 0) {
                    TextColor.RISE
                } else if (profit < 0) {
                    TextColor.FALL
                } else {
                    TextColor.BLACK
                }
        TextColorHelper.setTextColors(context, color, holder.profit)


        holder.layout.setOnClickListener {

            val symbol = list[position].symbol

            // The symbol and the buy-side flag let the next screen show contracts for just this
            // row.
            PositionSummaryContractActivity.start(context,symbol,TradeHelper.instance.isBuySideType(list[position].type))

        }




    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflate.inflate(R.layout.item_trade_position_summary, parent, false))




    /**
     * Entries are copied into the adapter's own list, so later adds or removals on the caller's
     * list don't change the rows.
     */
    fun setData(list: List<PositionSummary>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    @Synchronized fun updateItem(priceTick: RecievePriceTick, recycler: RecyclerView) {
        list.forEachIndexed { index, item ->
            val symbolConfig = DataCache.getSymbolConfigs().get(priceTick.symbol)
            val digits = symbolConfig?.digits
            if (item.symbol == priceTick.symbol ) {

                // Buy-side rows take the bid and sell-side rows take the ask.
                if (TradeHelper.isBuySideType(item.type)){

                    item.currentPrice = priceTick.bid

                }else{

                    item.currentPrice = priceTick.ask
                }

                // Starting from zero means a symbol and side with no matching open positions ends
                // up showing 0 in BLACK.
                var profit = 0.0
                val holder = recycler.findViewHolderForAdapterPosition(index)

                // Recompute the summary profit from the matching open positions
                if (App.instance.clearOnLogout) {
                    for (it in DataCache.instance.getPositions().toList()) {
                        if (it.symbol == item.symbol && it.type == item.type) {
                            profit += it.profit
                        }
                    }
                } else {
                    // Gateway mode stores its positions in the repository and keeps their live
                    // profit in ProductManager.
                    for (it in ProductRepository.getPositions()) {
                        if (it.symbol == item.symbol && it.type == item.type) {
                            profit += ProductManager.getPositionProfit(it.ticket)
                        }
                    }
                }
                // Storing the sum on the item keeps later rebinds in step with this tick.
                item.profit = profit.toFloat()

                // Rows that are not laid out have no holder, so only their data changes and the
                // new value appears on the next bind.
                if (holder is ViewHolder){

                    holder.profit.text = ConvertUtils.instance.formatCurrency(item.profit.toDouble())
                    TextColorHelper.setTextColors(context,
                            if (item.profit > 0) TextColor.RISE else if (item.profit < 0) TextColor.FALL else TextColor.BLACK,
                            holder.profit)

                }
            }
        }
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val layout = itemView.findViewById<RelativeLayout>(R.id.item_cpm_layout)
        val kind = itemView.findViewById<TextView>(R.id.item_ph_kind)
        val type = itemView.findViewById<TextView>(R.id.item_ph_type)
        val size = itemView.findViewById<TextView>(R.id.item_ph_size)
        val basic = itemView.findViewById<TextView>(R.id.item_ph_basic)
        val profit = itemView.findViewById<TextView>(R.id.item_ph_profit)


    }


    /**
     * Replaces the nickname cache wholesale and rebinds all rows.
     */
    fun updateTraderInfo(hashMap: HashMap<String, TraderNicknames>) {
        traderCache.clear()
        traderCache.putAll(hashMap)
        notifyDataSetChanged()
    }
}
