/*
 * Live play callbacks: one LivePlay, an empty view, or LivePlay lists shown or appended with a row
 * total.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.LivePlay

interface LivePlayView : LoadFailed {

    fun showLivePlay(livePlay: LivePlay)

    fun showEmptyView()

    fun showLivePlays(livePlays: ArrayList<LivePlay>, totalRow: Int)

    fun appendLivePlays(livePlays: ArrayList<LivePlay>, totalRow: Int)
}
