/*
 * Fills one list row per TransitionHistory record with the product name, creation time, trade
 * side, size in lots and a status description. For each row, convert looks up the contract's
 * SymbolConfig in DataCache and its Product in a list loaded on first use. It then resolves the
 * description through MessageMapping in the locale that LanguageUtils returns.
 */
package net.lannevio.copymaster.adapter.trade

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.LocaleUtils as LanguageUtils
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.sqlite.TransitionHistory
import net.lannevio.marketmaster.appdemo2.R
import java.text.SimpleDateFormat
import java.util.Locale

class TransactionHistoryAdapter : BaseQuickAdapter<TransitionHistory,BaseViewHolder>(R.layout.item_transaction_history, mutableListOf()) {
    /**
     * Loaded once per adapter on first bind and then reused, so products added to the repository
     * later are not seen.
     */
    private val products by lazy(ProductListProvider)
    override fun convert(holder: BaseViewHolder?, item: TransitionHistory) {
        val symbol = item.contract
        val config = DataCache.getSymbolConfigs()[symbol] as SymbolConfig?
        val dProduct = products.firstOrNull { it.code == symbol }
        holder?.apply {
            getView<TextView>(R.id.item_ph_kind).text = dProduct?.showName() ?: symbol
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            getView<TextView>(R.id.item_ph_date).text = sdf.format(item.CreateDate)
            // Buy-side types are coloured red and all other types green.
            if (TradeHelper.instance.isBuySideType(item.iType))
                getView<TextView>(R.id.item_ph_type).setTextColor(mContext.getColor(R.color.red))
            else
                getView<TextView>(R.id.item_ph_type).setTextColor(mContext.getColor(R.color.green))
            // Converts the traded amount into lots; for example, an amount of 250000 with a
            // contractSize of 100000 gives "2.50". A SymbolConfig must exist for every contract
            // shown.
            val lots = String.format("%.2f", item.dAmount / config!!.contractSize)
            getView<TextView>(R.id.item_ph_type).text = ConvertUtils.instance.getBuySellTypeName(mContext, item.iType) + " " + lots + " " + mContext.getString(R.string.dot)
            // With status 0, the message is chosen by iStatusMsg and formatted with sRef; any
            // other status uses the status code itself as the message key, without sRef.
            if (item.iStatus == 0) {
                // a status message of -1 is shown with message code 700
                if (item.iStatusMsg == -1) {
                    // If no mapped text exists, the "%s" fallback shows only sRef.
                    getView<TextView>(R.id.item_ph_description).text =String.format(MessageMapping.getMessage(mContext, "700", LanguageUtils.getLocale()) ?: "%s", item.sRef)
                } else {
                    getView<TextView>(R.id.item_ph_description).text =String.format(MessageMapping.getMessage(mContext, item.iStatusMsg.toString(), LanguageUtils.getLocale()) ?: "%s", item.sRef)
                }
            }
            else {
                getView<TextView>(R.id.item_ph_description).text =MessageMapping.getMessage(mContext, item.iStatus.toString(), LanguageUtils.getLocale())

            }

        }
    }

}
