/*
 * Callbacks to show or append one page of hot point news, with LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.HotPointNews

interface HotPointNewsView : LoadFailed {
    fun showHotPointNews(list: List<HotPointNews>, page: Int)

    fun appendHotPointNews(list: ArrayList<HotPointNews>, page: Int)
}
