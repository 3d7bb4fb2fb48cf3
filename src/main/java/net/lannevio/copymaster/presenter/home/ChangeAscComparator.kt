/*
 * Orders MetalOffers from smallest to largest change; the cast throws ClassCastException for any
 * other element type.
 */
package net.lannevio.copymaster.presenter.home

import net.lannevio.copymaster.bean.MetalOffers

class ChangeAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val v1 = (o1 as MetalOffers).change
        val v2 = (o2 as MetalOffers).change
        return compareValues(v1, v2)
    }
}
