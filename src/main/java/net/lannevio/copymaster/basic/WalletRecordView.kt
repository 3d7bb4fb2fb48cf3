/*
 * View for paged WalletRecord lists, with failure reporting from LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.WalletRecord

/**
 * @Description: 钱包记录 视图。
 */
interface WalletRecordView : LoadFailed {
    /**
     *
     * @param walletRecords ArrayList<WalletRecord>
     */
    fun showWalletRecords(walletRecords: ArrayList<WalletRecord>, page: Int)

    /**
     * This takes any List, while showWalletRecords requires an ArrayList.
     */
    fun appendWalletRecords(walletRecords: List<WalletRecord>, page: Int)
}
