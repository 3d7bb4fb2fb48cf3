/*
 * Sets text size and spacing, both in pixels as the Px annotation marks them.
 */
package net.lannevio.copymaster.basic

interface SizeView {

    fun setTextStyle(
        @androidx.annotation.Px size: Int,
        @androidx.annotation.Px spacing: Int
    )
}
