/*
 * A two-button confirmation dialog whose views are created with the object, so the setters can
 * change title, message, button texts and visibilities before or after it is shown. onCreate only
 * puts those views into a vertical layout, cancel then confirm side by side beneath the text, and
 * wires the buttons. Each button dismisses first and then calls onConfirm or cancel on the
 * listener; if no listener is set, a tap only closes the dialog.
 */
package net.lannevio.copymaster.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import net.lannevio.marketmaster.appdemo2.R

/** A title, a message and two buttons; either button closes it after telling the listener. */
class TipsDialog(context: Context) : Dialog(context) {
    /**
     * The listener's cancel is called only from the cancel button's click.
     */
    interface OnConfirmListener {
        fun onConfirm()
        fun cancel()
    }

    private var listener: OnConfirmListener? = null
    private val title = TextView(context)
    private val content = TextView(context)
    private val confirm = Button(context).apply { setText(R.string.sure) }
    private val cancelButton = Button(context).apply { setText(R.string.cancel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val buttons = LinearLayout(context).apply {
            addView(cancelButton)
            addView(confirm)
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(content)
            addView(buttons)
        })
        confirm.setOnClickListener { dismiss(); listener?.onConfirm() }
        cancelButton.setOnClickListener { dismiss(); listener?.cancel() }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    fun setTitleText(text: CharSequence) {
        title.text = text
    }

    /**
     * Takes a View visibility constant; View.GONE also removes the title's space from the layout.
     */
    fun setTitleVisibility(visibility: Int) {
        title.visibility = visibility
    }

    fun setContentText(text: CharSequence) {
        content.text = text
    }

    fun setConfirmText(text: CharSequence) {
        confirm.text = text
    }

    fun setCancelText(text: CharSequence) {
        cancelButton.text = text
    }

    fun setConfirmVisibility(visibility: Int) {
        confirm.visibility = visibility
    }

    fun setCancelVisibility(visibility: Int) {
        cancelButton.visibility = visibility
    }

    /** Both buttons at once. */
    fun setButtonVisibility(visibility: Int) {
        setConfirmVisibility(visibility)
        setCancelVisibility(visibility)
    }
}
