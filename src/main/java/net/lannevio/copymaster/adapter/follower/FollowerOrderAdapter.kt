/*
 * Binds one TraderOrder to a follower-order row, and viewType selects whether the row is shown as
 * an ongoing order or an ended one. convert looks the symbol up in ProductRepository and sets
 * nothing at all when no product matches. Otherwise it reads the cached tick and symbol digits
 * from DataCache to format prices and the bid-minus-open difference. The order side and the profit
 * sign pick the text colors, and App's pendingLogin flag swaps the profit colors.
 */
package net.lannevio.copymaster.adapter.follower

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.TraderOrder
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.marketmaster.appdemo2.R

class FollowerOrderAdapter : BaseQuickAdapter<TraderOrder, BaseViewHolder>(R.layout.item_follower_order, arrayListOf()) {

    //1:正在跟随; 2:已结束
    var viewType = 1

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: TraderOrder) {
        val product = ProductRepository.findProduct(item.symbol)
        if (product != null) {
            val totalVolume = ConvertUtils.instance.toVolume(item.volume)

            // Ongoing rows show the open volume and ended rows show the closed volume.
            val userVolume =
                if (viewType == 1) ConvertUtils.instance.toVolume(item.volume)
                else ConvertUtils.instance.toVolume(item.volumeClosed)

            // Buy sides are red and sell sides are green. The label is the side string, then the
            // volume, then the dot string.
            if (TradeHelper.instance.isBuySideType(item.action)) {
                helper.getView<TextView>(R.id.item_ffo_size).text = mContext.getString(R.string.buy) + userVolume + mContext.getString(R.string.dot)
                helper.getView<TextView>(R.id.item_ffo_size).setTextColor(ContextCompat.getColor(mContext, R.color.red))
            } else {
                helper.getView<TextView>(R.id.item_ffo_size).text = mContext.getString(R.string.sell) + userVolume + mContext.getString(R.string.dot)
                helper.getView<TextView>(R.id.item_ffo_size).setTextColor(ContextCompat.getColor(mContext, R.color.green))
            }

            val tick = DataCache.instance.priceTicks[item.symbol]
            val config = DataCache.getSymbolConfigs()[item.symbol]
            // Without a symbol config, prices use 2 decimals. With digits 5, the pattern becomes
            // "%.5f".
            val digit = if (config == null) 2 else config.digits

            helper.getView<TextView>(R.id.item_ffo_profit).text = String.format("%.2f", item.profit)
            // Positive profit is red and negative profit is green, and the two swap while
            // pendingLogin is set. A profit of exactly 0.0 sets no color, so the view keeps the
            // color it already had.
            if (item.profit > 0.0) {
                if (App.getInstance().pendingLogin)
                    helper.getView<TextView>(R.id.item_ffo_profit).setTextColor(ContextCompat.getColor(mContext, R.color.green))
                else
                    helper.getView<TextView>(R.id.item_ffo_profit).setTextColor(ContextCompat.getColor(mContext, R.color.red))
            } else if (item.profit < 0.0) {
                if (App.getInstance().pendingLogin)
                    helper.getView<TextView>(R.id.item_ffo_profit).setTextColor(ContextCompat.getColor(mContext, R.color.red))
                else
                    helper.getView<TextView>(R.id.item_ffo_profit).setTextColor(ContextCompat.getColor(mContext, R.color.green))
            }

            // The difference is always bid minus open price, whatever the side. Bid 1.10250, open
            // 1.10000 and 5 digits give "0.00250" inside the tips template. With no cached tick
            // the cell is blank.
            helper.getView<TextView>(R.id.item_ffo_point).text = if (tick != null) String.format(mContext.getString(R.string.dialog_ss_tips_03), String.format("%." + digit + "f", (tick.bid - item.priceOpen))) else ""
            helper.getView<TextView>(R.id.item_ffo_name).text = product.showName()
            helper.getView<TextView>(R.id.item_ffo_follow_size).text = String.format(mContext.getString(R.string.item_follower_order_follow_size), item.totalVol)
            helper.getView<TextView>(R.id.item_ffo_followers).text = mContext.getString(R.string.item_follower_order_count) + " : " + item.totalPep
            helper.getView<TextView>(R.id.item_ffo_open_time).text = mContext.getString(R.string.item_follower_order_open_time) + " : " + ConvertUtils.instance.formatLocalTimestamp(item.openTime, "yyyy-MM-dd HH:mm:ss")

            val tv_close_time = helper.getView<TextView>(R.id.item_ffo_close_time)
            if (viewType == 1) {
                helper.getView<TextView>(R.id.item_ffo_open_price).text = String.format("%." + digit + "f", item.priceOpen)
                // Ongoing orders show the live bid as the current price, which is blank when no
                // tick is cached, and they hide the close time.
                helper.getView<TextView>(R.id.item_ffo_close_price).text = if (tick != null) String.format("%." + digit + "f", tick.bid) else ""
                tv_close_time.visibility = View.GONE
            } else {
                // Ended orders show both open and close prices in the open-price cell, e.g.
                // "1.10000 - 1.10250".
                helper.getView<TextView>(R.id.item_ffo_open_price).text = String.format("%." + digit + "f - %." + digit + "f", item.priceOpen, item.priceClosed)
                // A missing closeTime is formatted as timestamp 0.
                tv_close_time.text = mContext.getString(R.string.item_follower_order_closed_time) + " : " + ConvertUtils.instance.formatLocalTimestamp(item.closeTime ?: 0L, "yyyy-MM-dd HH:mm:ss")
                tv_close_time.visibility = View.VISIBLE
            }
        }
    }
}
