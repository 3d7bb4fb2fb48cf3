/*
 * Shows or appends CapitalItem lists, each with a total row count; failures arrive through
 * LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.CapitalItem

interface CapitalItemView : LoadFailed {

    fun showCapitalItems(capitalItemList: ArrayList<CapitalItem>, totalRow: Int)

    fun appendCapitalItems(capitalItemList: ArrayList<CapitalItem>, totalRow: Int)
}
