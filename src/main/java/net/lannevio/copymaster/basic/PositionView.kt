/*
 * View that receives loaded Position lists and, through LoadFailed, load failures.
 */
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
    fun onLoadData(data: List<Position>)

    /**
     * Receives a String-keyed map of TraderNicknames, separate from the position list.
     */
    fun onUpdateTrader(hashMap: HashMap<String, TraderNicknames>)

}
