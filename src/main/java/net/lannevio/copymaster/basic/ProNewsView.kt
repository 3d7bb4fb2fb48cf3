/*
 * Callbacks to show or append one page of ProNews items.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.ProNews

interface ProNewsView : LoadFailed {
    fun showProNews(list: List<ProNews>, page: Int)

    fun appendProNews(list: ArrayList<ProNews>, page: Int)
}
