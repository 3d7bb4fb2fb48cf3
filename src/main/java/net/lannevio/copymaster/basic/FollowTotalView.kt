/*
 * Receives a single TraderIFollowTotal to show, or a load failure.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderIFollowTotal

interface FollowTotalView : LoadFailed {

    fun showFollowTotal(traderIFollowTotalList: TraderIFollowTotal)
}
