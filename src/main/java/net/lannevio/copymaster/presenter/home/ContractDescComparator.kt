/*
 * Sorts MetalOffers by name in descending order: each branch swaps o1 and o2, so tc or sc uses
 * reversed Chinese collation and any other language uses reversed code-unit order.
 */
package net.lannevio.copymaster.presenter.home

import java.text.Collator
import java.util.Locale

import net.lannevio.copymaster.bean.MetalOffers
import net.lannevio.copymaster.helpers.LocaleUtils

internal object ContractDescComparator : Comparator<MetalOffers> {
    override fun compare(o1: MetalOffers, o2: MetalOffers): Int {
        return when (LocaleUtils.getLanguageCode()) {
            "tc" -> {
                val cc = Collator.getInstance(Locale.TRADITIONAL_CHINESE)
                cc.compare(o2.name, o1.name)
            }
            "sc" -> {
                val cc = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
                cc.compare(o2.name, o1.name)
            }
            else -> o2.name.compareTo(o1.name)
        }
    }
}
