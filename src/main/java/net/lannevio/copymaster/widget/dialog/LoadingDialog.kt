/*
 * A non-cancelable dialog holding only a ProgressBar. A main-thread Handler posts a close
 * Runnable, and show and dismiss both take back any close still pending, so one dialog holds at
 * most one timer.
 */
package net.lannevio.copymaster.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/** A spinner over the screen while a request runs; [show] with autoClose takes it down after 15 s. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The isShowing check makes a late close a no-op after the dialog is gone.
     */
    private val close = Runnable { if (isShowing) dismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        setCancelable(false)
    }

    fun show(autoClose: Boolean) {
        show()
        // A repeated show restarts the timer rather than leaving an earlier timer pending.
        handler.removeCallbacks(close)
        if (autoClose) {
            handler.postDelayed(close, 15_000)
        }
    }

    override fun dismiss() {
        // A dialog dismissed early must not be closed again later by a timer it no longer needs.
        handler.removeCallbacks(close)
        super.dismiss()
    }
}
