package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.BankInfo

/**
 * @Description: BankInfo 视图。
 */
interface BankInfoView : LoadFailed {
    /**
     *
     * @param bankInfo BankInfo
     */
    fun showBankInfo(bankInfo: BankInfo)

    /**
     *
     * @param progress Float
     */
    fun setBankProgress(progress: Float)

    /**
     * Takes no data; bank details arrive through showBankInfo.
     */
    fun onBankLoaded()
}
