/*
 * Binds cancelled pending orders into the cancelled-order row: product name, order type in a buy
 * or sell colour, volume, open price, stop loss and take profit, creation and cancel times, ticket
 * and good-till value. The row's action buttons are hidden, and prices use the contract's digit
 * count.
 */
package net.lannevio.copymaster.adapter.trade

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.marketmaster.appdemo2.R

/** Rows of the cancelled pending orders, in the cancelled-order item layout without its actions. */
class CancelledOrderAdapter : BaseQuickAdapter<net.lannevio.copymaster.sqlite.CancelledOrder, BaseViewHolder>(R.layout.item_trade_cancelled, mutableListOf()) {
    override fun convert(holder: BaseViewHolder?, item: net.lannevio.copymaster.sqlite.CancelledOrder) {
        // A contract without a settings entry uses two decimals; with 5 digits, an open price of
        // 1.2 shows "1.20000".
        val digits = DataCache.getSymbolConfigs()[item.symbol]?.digits ?: 2
        // A limit flag picks buy limit or sell limit; any order that is not a limit counts as a
        // stop order.
        val type = when {
            item.isLimit() -> if (item.isBuy()) EnOrderType.OP_BUY_LIMIT else EnOrderType.OP_SELL_LIMIT
            else -> if (item.isBuy()) EnOrderType.OP_BUY_STOP else EnOrderType.OP_SELL_STOP
        }
        holder?.apply {
            setText(R.id.item_tcm_name, ProductRepository.findProduct(item.symbol)?.showName() ?: item.symbol)
            // The enum's position is the value the type-name lookup takes.
            setText(R.id.item_tcm_type, ConvertUtils.getBuySellTypeName(mContext, type.ordinal))
            setTextColor(R.id.item_tcm_type, mContext.getColor(if (item.isBuy()) R.color.green else R.color.red))
            // A missing volume shows as "0.00".
            setText(R.id.item_tcm_size, String.format("%.2f", item.volume ?: 0.0) + mContext.getString(R.string.dot))
            setText(R.id.item_tcm_basic, String.format("%.${digits}f", item.openPrice ?: 0f))
            // The total is left blank on these rows.
            setText(R.id.item_tcm_total, "")
            setText(R.id.item_tcm_datetime, mContext.getString(R.string.history_created, item.createTime))
            // A stop loss or take profit that is missing or not above zero shows as "-".
            setText(R.id.item_tcm_val1, mContext.getString(R.string.history_sl_tp,
                if ((item.sl ?: 0f) > 0) String.format("%.${digits}f", item.sl) else "-",
                if ((item.tp ?: 0f) > 0) String.format("%.${digits}f", item.tp) else "-"))
            setText(R.id.item_tcm_val3, mContext.getString(R.string.history_cancelled, item.cancelTime))
            setText(R.id.item_tcm_val4, mContext.getString(R.string.history_order_no, item.ticket.toString()))
            setText(R.id.item_tcm_val5, mContext.getString(R.string.history_good_till, item.goodTil.toString()))
            // setGone with false hides the view, removing the unwind, stop and chart actions from
            // the row.
            setGone(R.id.item_tcm_unwind, false)
            setGone(R.id.item_tcm_stop, false)
            setGone(R.id.item_tcm_chart, false)
        }
    }
}
