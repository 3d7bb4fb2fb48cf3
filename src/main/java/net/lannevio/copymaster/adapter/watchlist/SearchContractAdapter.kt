/*
 * Binds contract search results. Each row shows a favourite icon based on whether the contract
 * code is in QuoteManager's watchlist symbols, the contract name in the current language and, when
 * a quote is attached, its mid price and change against the close bid. The price precision comes
 * from the contract's symbol config in DataCache.
 */
package net.lannevio.copymaster.adapter.watchlist

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.marketmaster.appdemo2.R

/**
 * 搜索产品列表Adapter
 */
class SearchContractAdapter : BaseQuickAdapter<SearchContractItem, BaseViewHolder>(R.layout.item_search_contract, ArrayList()) {
    override fun convert(helper: BaseViewHolder?, item: SearchContractItem) {
        helper?.apply {
            val map = DataCache.getSymbolConfigs()
            // apply is inline, so this plain return exits convert itself, and the click listeners
            // at the end are not added for this row. The same holds for the config lookup below.
            val contractInfo = item.contract ?: return
            val symbolConfig = map[contractInfo.contractCode] ?: return
            val list = QuoteManager.getInstance().watchlistSymbols
            val symbol = contractInfo.contractCode
            if (list.contains(symbol)) {
                getView<ImageView>(R.id.iv_watchlist).setImageResource(R.drawable.list_fav_add)
            } else {
                getView<ImageView>(R.id.iv_watchlist).setImageResource(R.drawable.list_fav)
            }

            // "sc" uses the simplified name, and any code other than "en" or "tc" falls back to
            // the English name.
            getView<TextView>(R.id.tv_contract_name).text =
                when (LocaleUtils.getLanguageCode()) {
                    "en" -> {
                        contractInfo.symbolNameEN
                    }
                    "tc" -> {
                        contractInfo.symbolNameTC
                    }
                    "sc" -> {
                        contractInfo.symbolNameSC
                    }
                    else -> {
                        contractInfo.symbolNameEN
                    }
                }
            // Without a quote, the price and change are blanked. return@apply leaves only this
            // block, so the click listeners are still registered.
            val snapshot = item.quote ?: run {
                getView<TextView>(R.id.tv_price).text = ""
                getView<TextView>(R.id.tv_change).text = ""
                return@apply
            }
            // The config's digits set the decimals of the mid price, e.g. digits 5 with bid
            // 1.10000 and ask 1.10020 shows "1.10010".
            val format = "%." + symbolConfig.digits + "f"
            getView<TextView>(R.id.tv_price).text = String.format(format, (snapshot.bid + snapshot.ask) / 2)

            // The ratio is already in percent, e.g. bid 1.10 and closeBid 1.00 give fdChg 10 and
            // ratio 10, shown as "+10.00%".
            val fdChg = (snapshot.bid - snapshot.closeBid) * 100
            val ratio = fdChg / snapshot.closeBid
            var percent = if (ratio > 0) {
                "+"
            } else {
                ""
            }
            // "%%" prints a literal percent sign. A negative ratio carries its own minus sign, so
            // only positive values get a "+".
            percent += "%.2f%%"
            getView<TextView>(R.id.tv_change).text = String.format(percent, ratio)

            // pendingLogin swaps the colors: a rise is green when it is true and red otherwise,
            // and a zero or falling ratio gets the other color.
            if (ratio > 0) {
                getView<TextView>(R.id.tv_change).setTextColor(if (App.getInstance().pendingLogin) mContext.getColor(R.color.green) else mContext.getColor(R.color.red))
            } else {
                getView<TextView>(R.id.tv_change).setTextColor(if (App.getInstance().pendingLogin) mContext.getColor(R.color.red) else mContext.getColor(R.color.green))
            }
        }
        // These are reached on every bind except when the contract or its config is missing.
        helper!!.addOnClickListener(R.id.ll_search_contract)
        helper!!.addOnClickListener(R.id.iv_watchlist)
    }
}
