/*
 * Sorts MetalOffers by name in ascending order, using a traditional or simplified Chinese Collator
 * when the language code is tc or sc, and plain String.compareTo otherwise, which orders by UTF-16
 * code unit and so puts uppercase before lowercase.
 */
package net.lannevio.copymaster.presenter.home

import java.text.Collator
import java.util.Locale

import net.lannevio.copymaster.bean.MetalOffers
import net.lannevio.copymaster.helpers.LocaleUtils

internal object ContractAscComparator : Comparator<MetalOffers> {
    override fun compare(o1: MetalOffers, o2: MetalOffers): Int {
        return when (LocaleUtils.getLanguageCode()) {
            "tc" -> {
                val cc = Collator.getInstance(Locale.TRADITIONAL_CHINESE)
                cc.compare(o1.name, o2.name)
            }
            "sc" -> {
                val cc = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
                cc.compare(o1.name, o2.name)
            }
            else -> o1.name.compareTo(o2.name)
        }
    }
}
