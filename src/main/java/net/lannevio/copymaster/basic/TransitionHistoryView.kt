package net.lannevio.copymaster.basic

import net.lannevio.copymaster.sqlite.TransitionHistory

/**
 * @Description: TransitionHistory 历史视图。
 */
interface TransitionHistoryView : LoadFailed {
    /**
     *
     * @param history List<TransitionHistory>
     */
    fun showTransitionHistory(history: List<TransitionHistory>)
}
