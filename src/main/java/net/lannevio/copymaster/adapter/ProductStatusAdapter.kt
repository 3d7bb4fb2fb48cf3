/*
 * Fills each row of a list of market offers (MetalOffers) with the offer's time, name, buy and
 * sell prices, buy-high and sell-low figures and percentage change, all shown in the
 * item_state_metal layout. Prices use the symbol's digit count from DataCache and fall back to the
 * cached bid and ask tick when the offer's own price is zero. The up/down flags on each offer pick
 * the text and background colours. A main-thread Handler resets those flags and redraws one row
 * when it gets a message, and a shared scheduled thread pool is handed out to callers through
 * getScheduler.
 */
package net.lannevio.copymaster.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.MetalOffers
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.marketmaster.appdemo2.R

class ProductStatusAdapter :
    BaseQuickAdapter<MetalOffers, BaseViewHolder>(R.layout.item_state_metal, ArrayList()) {
    /**
     * Fixed pool of 32 threads created with the adapter; nothing here schedules work on it or
     * shuts it down, so callers that take it via getScheduler own its tasks.
     */
    private val scheduler = Executors.newScheduledThreadPool(32)

    /**
     * Maps an up/down flag to a text colour: -1 gives green, 1 gives red, and any other value,
     * such as the 2 set by mHandler, gives main_content.
     */
    private fun getTextColor(upOrDown: Int): Int {
        return if (upOrDown == -1) {
            ContextCompat.getColor(mContext, R.color.green)
        } else if (upOrDown == 1) {
            ContextCompat.getColor(mContext, R.color.red)
        } else {
            ContextCompat.getColor(mContext, R.color.main_content)
        }
    }

    fun getScheduler(): ScheduledExecutorService {
        return scheduler;
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: MetalOffers) {
        if (helper != null) {
            val dateStr = helper.getView<TextView>(R.id.item_state_date)
            // item.date is in seconds and is scaled to milliseconds, then shown in the fixed GMT+8
            // zone whatever the device zone is; for example, a date of 3600 shows as "09:00:00".
            dateStr.text = SimpleDateFormat("HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT+8:00") }.format(Date(item.date * 1000))

            val codeStr = helper.getView<TextView>(R.id.item_state_code)
            val name = item.name
            codeStr.text = name

            val symbolConfig= DataCache.getSymbolConfigs().get(item.symbol) as SymbolConfig?
            val digits= symbolConfig?.let { it.digits }?:2
             val buyText = helper.getView<TextView>(R.id.item_state_buy)
             val sellText = helper.getView<TextView>(R.id.item_state_sell)

            val lumpBuy=helper.getView<RelativeLayout>(R.id.item_state_metal_lump_buy)
            val lumpSell=helper.getView<RelativeLayout>(R.id.item_state_metal_lump_sell)

          var buyPrice= item.buy
          var salePrice=item.sale
          // fall back to the latest tick when the offer has no price yet
          val symbolPrice=DataCache.instance.getPriceTicks().get(item.symbol) as RecievePriceTick?
            if (symbolPrice!=null){
                if (buyPrice==0.0f){
                    buyPrice=symbolPrice.ask
                }
                if (salePrice==0.0f){
                    salePrice=symbolPrice.bid
                }
            }

             // With digits 2 and a buy price of 1234.5, the text is "1234.50" and getSpanPrice
             // enlarges the tail "4.50".
             buyText.text= getSpanPrice("%.${digits}f".format(buyPrice),3)
             sellText.text= getSpanPrice("%.${digits}f".format(salePrice),3)
            buyText.setTextColor(
                 getTextColor( item.buyUpOrDown)
            )
            sellText.setTextColor(
                 getTextColor( item.saleUpOrDown)
            )
            lumpBuy.setBackgroundColor(getLumpColor(item.buyUpOrDown))
            lumpSell.setBackgroundColor(getLumpColor(item.saleUpOrDown))

            // -1 marks a missing value, which is shown as "-" after the label instead of a number.
            if (item.buy_highest != -1f) {
                var buyHighestStr = helper.getView<TextView>(R.id.item_state_buy_lowest)
                buyHighestStr.text = mContext.getString(R.string.chart_tips3) + "%.${digits}f".format(item.buy_highest)
            } else {
                var buyHighestStr = helper.getView<TextView>(R.id.item_state_buy_lowest)
                buyHighestStr.text = mContext.getString(R.string.chart_tips3) + "-"
            }

            if (item.sale_lowest != -1f) {
                var sellLowestStr = helper.getView<TextView>(R.id.item_state_sell_lowest)
                sellLowestStr.text = mContext.getString(R.string.chart_tips4) + "%.${digits}f".format(item.sale_lowest)
            } else {
                var sellLowestStr = helper.getView<TextView>(R.id.item_state_sell_lowest)
                sellLowestStr.text = mContext.getString(R.string.chart_tips4) + "-"
            }


            val priceFloatStr = helper.getView<TextView>(R.id.item_state_price_float)
            // Only positive changes get an explicit "+", because a negative value already prints
            // its own minus sign; 1.234 shows as "+1.23%" and 0 shows as "0.00%".
            var pattern = "%.2f%%"
            if (item.change > 0) {
                pattern = "+%.2f%%"
            } else if (item.change < 0) {
            }
            priceFloatStr.text = String.format(pattern, item.change)
            // These child-click registrations send taps on the buy, sell, name, product and float
            // areas to the adapter's child-click listener, which is set outside this class.
            helper.addOnClickListener(R.id.item_state_metal_lump_buy)
            helper.addOnClickListener(R.id.item_state_metal_lump_sell)
            helper.addOnClickListener(R.id.ll_name)

            helper.addOnClickListener(R.id.item_state_metal_lump_product)
            var lumpFloat=helper.getView<RelativeLayout>(R.id.item_state_metal_lump_float)
            lumpFloat.visibility=View.VISIBLE
            helper.addOnClickListener(R.id.item_state_metal_lump_float)
            if(item.buyUpOrDown!=0||  item.saleUpOrDown!=0){
            }else{
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only messages with what 99 are acted on, and arg1 must be a valid row index, because
            // the data list may have shrunk after the message was posted. Setting both flags to 2
            // returns that row to the neutral text colour and the transparent background.
            if(msg.what==99&&data.size>msg.arg1&&msg.arg1>=0){
                data[msg.arg1].buyUpOrDown=2
                data[msg.arg1].saleUpOrDown=2
                notifyItemChanged(msg.arg1)
            }
        }
    }

    /**
     * A rise (1) gives the rise5 colour, a fall (-1) gives fall5, and every other flag gives a
     * fully transparent background.
     */
    private fun getLumpColor(buyUpOrDown: Int): Int {
        when{
            buyUpOrDown== 1 ->{
                return ContextCompat.getColor(mContext,R.color.rise5)
            }
            buyUpOrDown== -1 ->{
                return ContextCompat.getColor(mContext,R.color.fall5)
            }
            else->{
                return Color.parseColor("#00000000")
            }
        }
    }

    // enlarges the last priceInt digits (plus the decimal point if it falls among them)
    private fun getSpanPrice(content:String,priceInt:Int = 0): SpannableString {
       val spannableString= SpannableString(content)
        // Returns the string unstyled when it is no longer than priceInt, so "12" with priceInt 3
        // gets no span.
        if (spannableString.length-priceInt>0){
          val temp=spannableString.length-priceInt
          val subStr=content.substring(temp,spannableString.length)
          // If the tail holds the decimal point, one more character is spanned so that priceInt
          // digits are still enlarged; "1234.50" with 3 spans "4.50" instead of ".50".
          var subLen=if(subStr.contains(".")) priceInt+1 else priceInt
            try {
                spannableString.setSpan(
                    RelativeSizeSpan(1.5F),
                    spannableString.length - subLen,
                    spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }catch (e:Exception){
                e.stackTrace
            }
        }
        return spannableString
    }

    /**
     * The Glide options are built only when options is first read, and that first build is then
     * reused; they cache all data on disk.
     */
    private  val optionsDelegate= lazy {
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }
    private  val options: RequestOptions
        get() =  optionsDelegate.value
}
