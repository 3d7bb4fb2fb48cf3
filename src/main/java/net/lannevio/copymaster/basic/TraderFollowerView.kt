/*
 * View for paged TraderFollower lists, with failure reporting from LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderFollower

/**
 * @Description: TraderFollower跟单列表。
 */
interface TraderFollowerView : LoadFailed {
    /**
     *
     * @param traderFollowers List<TraderFollower>
     */
    fun showTraderFollowers(traderFollowers: List<TraderFollower>, page: Int)

    /**
     * Takes the same arguments as showTraderFollowers, but its name marks it for a further page.
     */
    fun appendTraderFollowers(traderFollowers: List<TraderFollower>, page: Int)
}
