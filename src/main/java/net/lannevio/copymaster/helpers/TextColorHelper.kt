/*
 * Resolves a colour resource once and applies it to any number of text views. The TextColor
 * overload maps its enum to a resource and then calls the other overload.
 */
package net.lannevio.copymaster.helpers

import android.content.Context
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.marketmaster.appdemo2.R

/** Sets one text colour on several views. */
object TextColorHelper {
    @JvmStatic
    fun setTextColors(context: Context, @ColorRes colorRes: Int, vararg views: TextView) {
        // Resolved against the given context's theme, then reused for every view.
        val color = ContextCompat.getColor(context, colorRes)
        views.forEach { it.setTextColor(color) }
    }

    /** Rise is red, fall green, neutral black. */
    @JvmStatic
    fun setTextColors(context: Context, color: TextColor, vararg views: TextView) {
        // The when covers every TextColor value with no else branch.
        val res = when (color) {
            TextColor.RISE -> R.color.red
            TextColor.FALL -> R.color.green
            TextColor.BLACK -> R.color.black
        }
        setTextColors(context, res, *views)
    }
}
