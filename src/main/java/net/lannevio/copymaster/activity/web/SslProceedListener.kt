/*
 * A dialog button listener that lets the pending SSL-error load go ahead, and does nothing when
 * handler is null.
 */
package net.lannevio.copymaster.activity.web

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class SslProceedListener(private val handler: SslErrorHandler?) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        handler?.proceed()
    }

}
