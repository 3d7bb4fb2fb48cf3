package net.lannevio.copymaster.basic

import android.widget.TextView

/** A number sent as text, or 0 when the text is not one ("1.5" gives 1.5, "" and "-" give 0). */
fun safeToFloat(text: String?): Float = text?.trim()?.toFloatOrNull() ?: 0f

/** Sets the text to [format] filled with [args], in the default locale. */
fun TextView.setFormattedText(format: String, vararg args: Any?) {
    text = String.format(format, *args)
}
