/*
 * Shows closed trading positions as RecyclerView rows, each with symbol name, side, volume, open
 * and close prices, profit and a detail section that expands on tap. setData swaps in the whole
 * position list and updateTraderInfo swaps in trader nicknames; each then redraws every row.
 * Binding takes display names from a local map backed by ProductRepository, price digits from
 * DataCache symbol configs, and flags from App that choose which detail fields are filled and
 * shown. Only one row is expanded at a time, tracked by its adapter index.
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
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.sqlite.ClosedPosition
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.marketmaster.appdemo2.R

class TradeProfitAdapter(
    val context: Context
) : RecyclerView.Adapter<TradeProfitAdapter.ViewHolder>() {
    private val inflate by lazy { LayoutInflater.from(context) }
    /**
     * Entries are only added, during binding, and nothing here removes them, so a symbol resolved
     * once stays cached for the adapter's lifetime.
     */
    private val products by lazy { HashMap<String, Product>() }
    /**
     * The adapter's own copy: setData copies the caller's items in, so later changes to the
     * caller's list show only after another setData call.
     */
    private val list = ArrayList<ClosedPosition>()
    /**
     * Adapter index of the one expanded row, or -1 when every row is collapsed.
     */
    private var expandPosition = -1
    private val traderCache = HashMap<String, TraderNicknames>()//交易员昵称本地缓存

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            inflate.inflate(R.layout.item_trade_profit, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = list[position].symbol
        // The local map is checked first and the repository only on a miss. A found product is
        // stored, so later binds of that symbol skip the repository. With no product found, the
        // symbol itself is shown as the name.
        val product = products.get(name) ?: ProductRepository.findProduct(name)
        if (product != null) products[name] = product
        run {
            // A symbol with no config falls back to 2 digits; with digits 5 the pattern becomes
            // "%.5f", so a price of 1.1 shows as "1.10000".
            val config = DataCache.getSymbolConfigs()[name] as SymbolConfig?
            val digits = config?.digits ?: 2
            holder.kind.text = product?.showName() ?: name
            // Volume always gets two decimals followed by the dot string resource, whatever the
            // symbol's digits.
            holder.size.text = String.format(
                "%.2f" + context.getString(R.string.dot),
                ConvertUtils.instance.identityDouble(list[position].volume)
            )
            holder.basic.text = String.format("%." + digits + "f", list[position].openPrice)
            holder.newPrice.text = String.format("%." + digits + "f", list[position].closedPrice)
            holder.profit4.text =
                ConvertUtils.instance.formatCurrency(list[position].profit.toDouble())
            // Buy-side types colour the side and volume labels with FALL, every other type with
            // RISE.
            if(TradeHelper.instance.isBuySideType(list[position].type)){
                holder.type5.text = context.getString(R.string.buy)
                TextColorHelper.setTextColors(
                    context, TextColor.FALL,
                    *arrayOf(holder.type5, holder.size)
                )
            }else{
                holder.type5.text = context.getString(R.string.sell)
                TextColorHelper.setTextColors(
                    context, TextColor.RISE,
                    *arrayOf(holder.type5, holder.size)
                )
            }
            // Profit colour by sign: 12.5 gives RISE, -3.5 gives FALL, exactly 0 gives BLACK.
            TextColorHelper.setTextColors(
                context, if (list[position].profit > 0) {
                    TextColor.RISE
                } else if (list[position].profit < 0) {
                    TextColor.FALL
                } else {
                    TextColor.BLACK
                },
                *arrayOf(holder.profit4)
            )

            // The stored time is in seconds; multiplying by 1000 gives the milliseconds
            // formatTimestamp receives, so 60 becomes 60000.
            holder.datetime.text = ConvertUtils.instance.formatTimestamp(list[position].time * 1000, "yyyy-MM-dd HH:mm:ss")
            holder.val1.text = String.format("%." + digits + "f", list[position].sl)
            holder.val3.text = String.format("%." + digits + "f", list[position].tp)
            holder.val5.text = list[position].ticket.toString()
            // Commission is fixed at two decimals, unlike prices, sl and tp, which follow the
            // symbol's digits.
            holder.val6.text = String.format("%.2f", list[position].commission)
            // The same flag is read again below for visibility, so with it off these fields hold
            // "--" and are also hidden.
            val showFollow = App.getInstance().allowLimitOrder
            if(showFollow){
                //是否是自主交易或跟随交易   0:自主交易  1：跟随交易
                val isFollow = list[position].isFollow
                // Here 0 gives the self-trade text, both 1 and 2 give the follow-trade text, and
                // any other value gives "--".
                holder.val7.text = when {
                    isFollow == 0 -> {
                        context.getString(R.string.follow_model_self_trade)
                    }
                    isFollow == 1 -> {
                        context.getString(R.string.follow_mode_follow_trade)
                    }
                    isFollow == 2 -> {
                        context.getString(R.string.follow_mode_follow_trade)
                    }
                    else -> {
                        "--"
                    }
                }

                // Missing trader key or null nickname both show "--"; until updateTraderInfo has
                // been called the cache is empty, so every row shows "--".
                val nickName = traderCache[list[position].trader]?.nickName ?: "--"
                holder.val8.text = nickName

                //交易方式：  0：自主交易；1：跟随交易
                holder.val9.text = when (list[position].isFollow) {
                    0, 2 -> {
                        context.getString(R.string.follow_model_self_trade)
                    }

                    1 -> {
                        context.getString(R.string.follow_mode_follow_trade)
                    }

                    else -> {
                        "--"
                    }
                }
            }else{
                holder.val7.text = "--"
                holder.val8.text = "--"
                holder.val9.text = "--"
            }

            // Tapping the open row collapses it; tapping another row opens that one, and the full
            // redraw rebinds the previously open row so its detail section goes back to GONE. The
            // listener keeps the position from the bind that set it.
            holder.layout.setOnClickListener {
                expandPosition = if (expandPosition == position) {
                    -1
                } else {
                    position
                }
                notifyDataSetChanged()
            }
            // Set on every bind because holders are recycled; without the GONE branch a reused
            // holder would keep another row's expanded state.
            holder.expand.visibility = if (position == expandPosition) View.VISIBLE else View.GONE

            //是否显示确认信息
            val app = App.getInstance()
            // autoConfirm alone decides whether the commission value and its label appear.
            if(app.autoConfirm){
                holder.val6.visibility = View.VISIBLE
                holder.tips6.visibility = View.VISIBLE
            }else{
                holder.val6.visibility = View.GONE
                holder.tips6.visibility = View.GONE
            }
            //是否显示跟随交易相关的信息
            if(app.allowLimitOrder){
                holder.val7.visibility = View.VISIBLE
                holder.tips7.visibility = View.VISIBLE
                holder.val8.visibility = View.VISIBLE
                holder.tips8.visibility = View.VISIBLE
                holder.val9.visibility = View.VISIBLE
                holder.tips9.visibility = View.VISIBLE
            }else{
                holder.val7.visibility = View.GONE
                holder.tips7.visibility = View.GONE
                holder.val8.visibility = View.GONE
                holder.tips8.visibility = View.GONE
                holder.val9.visibility = View.GONE
                holder.tips9.visibility = View.GONE
            }

        }
    }

    /**
     * Replaces all items and redraws. expandPosition is left as it was, so the same index stays
     * expanded against the new data.
     */
    fun setData(list: List<ClosedPosition>) {
        this@TradeProfitAdapter.list.clear()
        this@TradeProfitAdapter.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Views are looked up once when the holder is created and reused on every later bind of that
     * holder.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout = view.findViewById<RelativeLayout>(R.id.item_cpm_layout)
        val kind: TextView = view.findViewById(R.id.item_ph_kind)
        val type5: TextView = view.findViewById(R.id.item_ph_type)
        val size: TextView = view.findViewById(R.id.item_ph_size)
        val basic: TextView = view.findViewById(R.id.item_ph_basic)
        val newPrice: TextView = view.findViewById(R.id.item_ph_new)
        val profit4: TextView = view.findViewById(R.id.item_ph_profit)
        val expand: LinearLayout = view.findViewById(R.id.item_cpm_expand)
        val datetime: TextView = view.findViewById(R.id.item_cpm_datetime)
        val val1: TextView = view.findViewById(R.id.item_cpm_val1)
        val val3: TextView = view.findViewById(R.id.item_cpm_val3)
        val val5: TextView = view.findViewById(R.id.item_cpm_val5)
        val val6: TextView = view.findViewById(R.id.item_cpm_val6)
        val val7: TextView = view.findViewById(R.id.item_cpm_val7)
        val val8: TextView = view.findViewById(R.id.item_cpm_val8)
        val val9: TextView = view.findViewById(R.id.item_cpm_val9)
        val tips6: TextView = view.findViewById(R.id.item_cpm_tips6)
        val tips7: TextView = view.findViewById(R.id.item_cpm_tips7)
        val tips8: TextView = view.findViewById(R.id.item_cpm_tips8)
        val tips9: TextView = view.findViewById(R.id.item_cpm_tips9)
    }

    /**
     * The whole cache is replaced, not merged, and every row is redrawn because each row reads its
     * nickname from this cache.
     */
    fun updateTraderInfo(hashMap: HashMap<String, TraderNicknames>) {
        traderCache.clear()
        traderCache.putAll(hashMap)
        notifyDataSetChanged()
    }
}
