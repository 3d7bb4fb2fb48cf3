/*
 * RecyclerView adapter that lists pending orders as rows, each with a detail section that can be
 * expanded. setData replaces the backing list, and onBindViewHolder rebuilds every row from that
 * list. Each bind also reads the product list, the symbol configs and the latest price ticks from
 * shared caches. At most one row is expanded, tracked by a single position. Tapping a row toggles
 * that position and rebinds the whole list, and the buttons in the detail section hand the bound
 * order to the cancel callback, the modify screen or the chart screen.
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
import net.lannevio.copymaster.activity.trade.ModifyOrderActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.sqlite.Mt5Order
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.marketmaster.appdemo2.R

class TradeOrderAdapter(val context:Context):RecyclerView.Adapter<TradeOrderAdapter.ViewHolder>() {

    private val inflateLazy by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Fetched on first bind and then reused for the adapter's lifetime.
     */
    private val productsLazy by lazy {
        ProductRepository.getProductList()
    }

    val list = arrayListOf<Mt5Order>()
    /**
     * -1 means no row is expanded; otherwise it holds the adapter position of the single expanded
     * row.
     */
    private var expandPosition = -1

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateLazy.inflate(R.layout.item_trade_cancelled,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // single throws when no product, or more than one, has this order's symbol as its code, so
        // each symbol must match exactly one product.
        val p = productsLazy.single {
            it.code == list[position].symbol
        }
        val symbolConfigs = DataCache.getSymbolConfigs()
        val config = symbolConfigs[list[position].symbol]
        // Falls back to 2 decimals when the symbol has no config or no digits; digits 5 builds the
        // format "%.5f".
        val digits= config?.digits?.toInt() ?:2
        val priceTicks = DataCache.instance.getPriceTicks()
        val rpt =   priceTicks[list[position].symbol]
        // Buy-side orders show the ask and all others the bid; with no tick for the symbol the
        // price is 0.0.
        val nowPrice = rpt?.let{
            if(TradeHelper.instance.isBuySideType(list[position].type)){
                it.ask
            }else{
                it.bid
            }
        }?.toDouble()?:0.0
        holder.name.text = p.showName()
        // For volume 0.1, order price 1.2345 and 4 digits this reads "0.10  @  1.2345".
        holder.basic.text = String.format("%.2f  @  %." + digits + "f",
            ConvertUtils.instance.identityDouble(list[position].initialVolume),
            list[position].priceOrder
        )
        holder.size.text = String.format("%.2f"+context.getString(R.string.dot),
            ConvertUtils.instance.identityDouble(list[position].initialVolume)
        )
        holder.total.text = String.format("%." + digits + "f", nowPrice)
        holder.type.text =ConvertUtils.instance.getBuySellTypeName(context, list[position].type)
        // Buy-side orders take the FALL colours and sell-side orders the RISE colours, on both the
        // type and the size text.
        if(TradeHelper.instance.isBuySideType(list[position].type)){
            TextColorHelper.setTextColors(context, TextColor.FALL, holder.type,holder.size)
        }else{
            TextColorHelper.setTextColors(context, TextColor.RISE, holder.type,holder.size)
        }
        // timeSetup is in seconds, so it is scaled to milliseconds before formatting.
        holder.datetime.text =ConvertUtils.formatTimestamp(
            list[position].timeSetup*1000,
            "yyyy-MM-dd HH:mm:ss"
        )
        // A stop loss of zero or below shows "-", and so does the take profit below.
        holder.val1.text =
            if(list[position].sl > 0){
                String.format("%." + digits + "f", list[position].sl)
            }else{
                "-"
            }
        holder.val3.text =
            if(list[position].tp > 0){
                String.format("%." + digits + "f", list[position].tp)
            }else{
                "-"
            }
        // This flag chooses between a named good-till label and the actual expiration date.
        if(App.getInstance().clearOnLogout){
            // Only 0, 1 and 2 have a named expiration; any other value shows "-".
            when (list[position].goodTillType) {
                0 ->{
                    holder.val4.text = context.getText(R.string.friday)
                }
                1 ->{
                    holder.val4.text = "GTC"
                }
                2 ->{
                    holder.val4.text = context.getText(R.string.today)
                }
                else ->{
                    holder.val4.text = "-"
                }
            }
        }else{
            // An expiration of 0 shows as GTC; any other value is seconds, shown as a date only.
            holder.val4.text =
                if(list[position].timeExpiration == 0L){
                    "GTC"
                }else{
                    ConvertUtils.formatTimestamp(
                        list[position].timeExpiration*1000,
                        "yyyy-MM-dd"
                    )
                }
        }
        holder.val5.text = list[position].ticket.toString()
        // Tapping the expanded row collapses it, and tapping another row moves the expansion
        // there. The full rebind is needed so the row that was open before also collapses.
        holder.layout.setOnClickListener {
            expandPosition=
                if(expandPosition==position) {
                    -1
                }else{
                    position
                }
            notifyDataSetChanged()
        }
        holder.expand.visibility = if(position==expandPosition) View.VISIBLE else View.GONE
        // With no callback set, the tap does nothing. The order is looked up by the position
        // captured at bind time.
        holder.unwind.setOnClickListener {
            callback?.onCancelOrder(list[position])
        }
        holder.stop.setOnClickListener {
            ModifyOrderActivity.start(context,list[position])
        }
        holder.chart.setOnClickListener {
            ChartActivity.start(context,list[position].symbol)
        }

        // The chart button appears only while autoRefresh is on.
        holder.chart.visibility =
            if(App.getInstance().autoRefresh){
                View.VISIBLE
            }else{
                View.GONE
            }
    }

    fun setData(list: List<Mt5Order>){
        // Expansion is cleared because the old position may point at a different order once the
        // list is replaced.
        expandPosition = -1
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    @Deprecated("")
    fun updateItem(data: RecievePriceTick){
        // Every order on the tick's symbol gets the ask or the bid by side, and only those rows
        // are notified.
        list.forEachIndexed { index, mt5Order ->
            if (data.symbol == mt5Order.symbol){
                if(TradeHelper.instance.isBuySideType(mt5Order.type)){
                    mt5Order.currentPrice=data.ask
                }else{
                    mt5Order.currentPrice=data.bid
                }
                notifyItemChanged(index)
            }
        }
    }

    @Deprecated("")
    fun delItem(ticket:Long){
        // filter collects the matches into a separate list first, so removing them never changes
        // the list being iterated. Every order with this ticket is removed, duplicates included.
        list.filter { ticket==it.ticket }.forEach {
            list.remove(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once when the holder is created, so later binds reuse these
     * references.
     */
    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        val layout: RelativeLayout = itemView.findViewById(R.id.item_tcm_layout)
        val name: TextView = itemView.findViewById(R.id.item_tcm_name)
        val type: TextView = itemView.findViewById(R.id.item_tcm_type)
        val size: TextView = itemView.findViewById(R.id.item_tcm_size)
        val basic: TextView = itemView.findViewById(R.id.item_tcm_basic)
        val total: TextView = itemView.findViewById(R.id.item_tcm_total)
        val expand: LinearLayout = itemView.findViewById(R.id.item_tcm_expand)
        val datetime: TextView = itemView.findViewById(R.id.item_tcm_datetime)
        val val1: TextView = itemView.findViewById(R.id.item_tcm_val1)
        val val3: TextView = itemView.findViewById(R.id.item_tcm_val3)
        val val4: TextView = itemView.findViewById(R.id.item_tcm_val4)
        val val5: TextView = itemView.findViewById(R.id.item_tcm_val5)
        val unwind: TextView = itemView.findViewById(R.id.item_tcm_unwind)
        val stop: TextView = itemView.findViewById(R.id.item_tcm_stop)
        val chart: TextView = itemView.findViewById(R.id.item_tcm_chart)
    }

    interface CancelOrderCallback{
        fun onCancelOrder(order: Mt5Order); //取消挂单接口
    }
    /**
     * Set by the host screen; it receives the order whose cancel button was tapped.
     */
    var callback: CancelOrderCallback? = null //取消挂单回调
}
