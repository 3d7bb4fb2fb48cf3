package net.lannevio.copymaster.widget.dialog

import android.app.AlertDialog
import android.content.Context
import net.lannevio.marketmaster.appdemo2.R

/** Tells that the server did not answer in time; OK closes it. */
class TimeoutDialog(context: Context) {
    private val dialog = AlertDialog.Builder(context).setTitle(R.string.tips_server_error_title)
        .setMessage(R.string.tips_server_error_content).setPositiveButton(R.string.sure, null).create()

    val isShowing: Boolean get() = dialog.isShowing

    fun show() = dialog.show()

    fun hide() = dialog.dismiss()
}
