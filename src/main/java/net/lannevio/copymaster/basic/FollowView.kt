/*
 * Shows or appends TraderIFollow lists with a total row count; failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderIFollow

interface FollowView : LoadFailed {

    fun showFollows(traderIFollowList: ArrayList<TraderIFollow>, totalRow: Int)

    fun appendFollows(traderIFollowList: ArrayList<TraderIFollow>, totalRow: Int)
}
