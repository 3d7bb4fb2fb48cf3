package net.lannevio.copymaster.helpers

import android.content.res.Resources

/** Density conversion with the display metrics of the device. */
object DisplayUtils {
    /** dp to whole pixels, rounded: 16dp at density 2.0 gives 32. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
