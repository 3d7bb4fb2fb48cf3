package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.PayInfo

/**
 * @Description: PayInfo 视图。
 */
interface PayInfoView : LoadFailed {
    /**
     *
     * @param payInfo PayInfo
     */
    fun showPayInfo(payInfo: PayInfo)

    /**
     *
     * @param title String
     * @param message String
     */
    fun showPayMessage(title: String, message: String)

    /**
     * Carries no payload; any outcome text has to come through showPayMessage.
     */
    fun onPayComplete()
}
