/*
 * View for trader detail: paged key/value items, TraderInfo, an empty state, an account message,
 * and LoadFailed errors.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.KeyAndValueItem
import net.lannevio.copymaster.bean.TraderInfo

/**
 * @Description: TraderInfo交易员明细。
 */
interface TraderView : LoadFailed {
    /**
     *
     * @param keyValueItems ArrayList<KeyAndValueItem>
     */
    fun showKeyValueItems(keyValueItems: ArrayList<KeyAndValueItem>, page: Int)

    fun showTraderEmpty()

    /**
     * Receives account and password as plain strings, and the implementer decides how to show
     * them.
     */
    fun showTraderMessage(account: String, password: String)

    /**
     *
     * @param traderInfo TraderInfo
     */
    fun showTraderInfo(traderInfo: TraderInfo)
}
