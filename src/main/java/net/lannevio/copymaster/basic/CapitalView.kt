/*
 * Shows one Capital summary and its CapitalBlotter rows, either as a whole list or appended;
 * failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.Capital
import net.lannevio.copymaster.bean.CapitalBlotter

interface CapitalView : LoadFailed {

    fun showCapital(capital: Capital)

    fun appendCapitalBlotter(capitalBlotters: List<CapitalBlotter>)

    fun showCapitalBlotter(capitalBlotters: ArrayList<CapitalBlotter>)
}
