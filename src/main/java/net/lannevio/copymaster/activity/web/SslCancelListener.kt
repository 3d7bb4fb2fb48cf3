/*
 * A dialog button listener that cancels the pending SSL-error load, and does nothing when handler
 * is null.
 */
package net.lannevio.copymaster.activity.web

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class SslCancelListener(private val handler: SslErrorHandler?) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        handler?.cancel()
    }

}
