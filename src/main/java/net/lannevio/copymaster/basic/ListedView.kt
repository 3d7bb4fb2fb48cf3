/*
 * Shows or appends ListedItem lists with a row total, and passes an Intent for the implementer to
 * start.
 */
package net.lannevio.copymaster.basic

import android.content.Intent
import net.lannevio.copymaster.bean.ListedItem

interface ListedView : LoadFailed {

    fun showListedItems(listedItems: ArrayList<ListedItem>, totalRow: Int)

    fun appendListedItems(listedItems: ArrayList<ListedItem>, totalRow: Int)

    fun startIntent(intent: Intent)
}
