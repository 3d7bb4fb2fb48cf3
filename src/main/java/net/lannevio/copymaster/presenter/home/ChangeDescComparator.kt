/*
 * Orders MetalOffers from largest to smallest change by passing the values to compareValues in
 * swapped order.
 */
package net.lannevio.copymaster.presenter.home

import net.lannevio.copymaster.bean.MetalOffers

class ChangeDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val v1 = (o1 as MetalOffers).change
        val v2 = (o2 as MetalOffers).change
        return compareValues(v2, v1)
    }
}
