/*
 * Builds its layout in code as a vertical white panel: a title line, a padded message and a
 * confirm-text line that dismisses the dialog when tapped. Texts and colours come from string and
 * colour resources, and onCreate passes 0.85f to setWidthRatio once the content is set.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.lannevio.marketmaster.appdemo2.R

/**
 * The message shown once an application to become a trader is sent: a title, the message and a
 * button that closes it.
 */
class ThemeMessageDialog(context: Context) : IDialog(context, R.style.wheel_dialog2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes raw pixels, so these margins are not scaled for screen density.
            setPadding(32, 32, 32, 16)
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            addView(TextView(context).apply {
                setText(R.string.theme_message_title)
                setTextColor(ContextCompat.getColor(context, R.color.main_content))
                textSize = 18f
            })
            addView(TextView(context).apply {
                setText(R.string.theme_message_content)
                setTextColor(ContextCompat.getColor(context, R.color.content_text_color))
                setPadding(0, 24, 0, 24)
            })
            // A plain TextView acts as the button, dismissing the dialog on click without any
            // callback.
            addView(TextView(context).apply {
                setText(R.string.sure)
                setTextColor(ContextCompat.getColor(context, R.color.btn_selected_bg))
                setPadding(0, 16, 0, 16)
                setOnClickListener { dismiss() }
            })
        }
        setContentView(content)
        setWidthRatio(0.85f)
    }
}
