package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.FollowSettings
import net.lannevio.copymaster.bean.TraderIFollow

/**
 * @Description: Trader 跟单设置 视图。
 */
interface FollowView2 : LoadFailed {
    /**
     *
     * @param initSetting TraderIFollow
     * @param traderIFollow FollowSettings
     */
    fun showFollowSettings(initSetting: TraderIFollow, traderIFollow: FollowSettings)

    /**
     *
     * @param res String
     * @param currency String
     */
    fun showFollowResult(res: String, currency: String)

    /**
     *
     * @param hint String
     */
    fun showFollowWarning(hint: String)

    /**
     *
     * @param error String
     */
    fun showFollowError(error: String)

    /**
     *
     * @param notes String
     */
    fun showFollowNotice(notes: String)

    /**
     *
     * @param tips String
     */
    fun showFollowTip(tips: String)

    /**
     * Takes no arguments, for when there is nothing to show. Every other method here carries its
     * text or settings, so empty is signalled only this way.
     */
    fun showFollowEmpty()
}
