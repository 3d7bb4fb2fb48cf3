package net.lannevio.copymaster.basic

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Toasts shown from a screen, and the parsing of numbers typed on it. */
object ToastUtils {
    @JvmStatic
    fun show(context: Context, text: CharSequence) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(context: Context, @StringRes resId: Int) {
        show(context, context.getText(resId))
    }

    @JvmStatic
    fun show(fragment: Fragment, text: CharSequence) {
        fragment.context?.let { show(it, text) }
    }

    @JvmStatic
    fun show(fragment: Fragment, @StringRes resId: Int) {
        fragment.context?.let { show(it, resId) }
    }

    /**
     * A number as typed or as "%.2f" wrote it: a decimal comma counts as a point ("0,05" is 0.05). An empty
     * or unfinished field (the order pages read their price field before it is filled) counts as 0.
     */
    @JvmStatic
    fun parseFloat(text: String): Float = text.trim().replace(',', '.').toFloatOrNull() ?: 0f

    @JvmStatic
    fun parseDouble(text: String): Double = text.trim().replace(',', '.').toDouble()
}
