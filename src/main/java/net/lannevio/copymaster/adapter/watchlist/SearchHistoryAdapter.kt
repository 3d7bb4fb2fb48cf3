/*
 * Binds each search history row: the watchlist icon shows whether the item's code is among
 * QuoteManager's watchlist symbols, the name follows the language code, and three child views are
 * registered so taps reach the adapter's child click listener.
 */
package net.lannevio.copymaster.adapter.watchlist

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.marketmaster.appdemo2.R

class SearchHistoryAdapter : BaseQuickAdapter<SearchHistory, BaseViewHolder>(R.layout.item_search_history, arrayListOf()) {
    
    override fun convert(helper: BaseViewHolder?, item: SearchHistory) {

        // The icon is chosen again on every bind, so a watchlist change appears once the row is
        // rebound.
        if (QuoteManager.getInstance().watchlistSymbols.contains(item.code)) {
            helper!!.getView<ImageView>(R.id.iv_watchlist).setImageResource(R.drawable.list_fav_add)
        } else {
            helper!!.getView<ImageView>(R.id.iv_watchlist).setImageResource(R.drawable.list_fav)
        }

        // sc picks nameSc, tc picks nameTc, and any other code falls back to nameEn.
        helper.getView<TextView>(R.id.tv_contract_name).text = when (LocaleUtils.getLanguageCode()) {
            "sc" -> {
                item.nameSc
            }
            "tc" -> {
                item.nameTc
            }
            else -> {
                item.nameEn
            }
        }

        helper.addOnClickListener(R.id.ll_search_contract)
        helper.addOnClickListener(R.id.iv_watchlist)
        helper.addOnClickListener(R.id.iv_remove)
        
    }
}
