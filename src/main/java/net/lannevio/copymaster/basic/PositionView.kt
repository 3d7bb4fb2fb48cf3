package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.sqlite.Position

/**
 * @Description: Position 视图。
 */
interface PositionView : LoadFailed {
    /**
     *
     * @param positions List<Position>
     */
    fun showPositions(positions: List<Position>)

    /**
     * Keyed by String, and delivered separately from the positions list.
     */
    fun showNicknames(nicknames: HashMap<String, TraderNicknames>)

}
