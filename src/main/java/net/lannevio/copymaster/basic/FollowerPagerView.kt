/*
 * Shows or appends IMyFollowerPager pages with a total page count; failures come through
 * LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.IMyFollowerPager

interface FollowerPagerView : LoadFailed {

    fun showFollowers(myFollowerHistoryPager: IMyFollowerPager, totalPage: Int)

    fun appendFollowers(orderHistoryPager: IMyFollowerPager, totalPage: Int)
}
