package net.lannevio.copymaster.basic

interface SizeView {

    /**
     * size and spacing are both Int, so swapping them still compiles.
     */
    fun setTextStyle(
        @androidx.annotation.s0 size: Int,
        @androidx.annotation.s0 spacing: Int
    )
}
