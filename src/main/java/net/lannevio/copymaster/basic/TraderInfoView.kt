package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderInfo

/**
 * @Description: TraderInfo 视图。
 */
interface TraderInfoView : LoadFailed {
    /**
     *
     * @param traderInfo TraderInfo
     */
    fun showTraderInfo(traderInfo: TraderInfo)

    /**
     * Hides the loading indicator; it is separate from showTraderInfo, so it can be called on any
     * outcome.
     */
    fun dismissLoading()
}
