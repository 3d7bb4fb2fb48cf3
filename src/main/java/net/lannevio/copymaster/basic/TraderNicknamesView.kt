/*
 * Callbacks that receive trader nicknames keyed by string and a list of closed positions.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.sqlite.ClosedPosition

interface TraderNicknamesView : LoadFailed {
    fun showTraderNicknames(nicknames: HashMap<String, TraderNicknames>)
    fun showPositions(positions: List<ClosedPosition>)
}
