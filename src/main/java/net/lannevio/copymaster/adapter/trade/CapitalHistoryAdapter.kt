/*
 * Binds capital history rows: a withdrawal or deposit label, the amount to two decimals in the
 * matching colour, the time and the comment.
 */
package net.lannevio.copymaster.adapter.trade

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.CapitalHistory
import net.lannevio.marketmaster.appdemo2.R

/** Rows of the capital history: kind, amount, time and comment. */
class CapitalHistoryAdapter : BaseQuickAdapter<CapitalHistory, BaseViewHolder>(R.layout.item_transaction_history, mutableListOf()) {
    override fun convert(holder: BaseViewHolder?, item: CapitalHistory) {
        holder?.apply {
            // Type 2 is a withdrawal; every other type, including zero or an unknown value, shows
            // as a deposit.
            setText(R.id.item_ph_kind, mContext.getString(
                if (item.type == 2) R.string.history_capital_withdraw else R.string.history_capital_deposit))
            // An amount of 12.5 shows as "12.50".
            setText(R.id.item_ph_type, String.format("%.2f", item.amount))
            setTextColor(R.id.item_ph_type, mContext.getColor(if (item.type == 2) R.color.green else R.color.red))
            setText(R.id.item_ph_date, item.time)
            setText(R.id.item_ph_description, item.comment)
        }
    }
}
