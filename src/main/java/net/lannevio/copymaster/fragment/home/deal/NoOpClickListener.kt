/*
 * Ignores every click, so a view given it consumes taps silently.
 */
package net.lannevio.copymaster.fragment.home.deal

import android.view.View

object NoOpClickListener : View.OnClickListener{
    override fun onClick(v: View?) {

    }
}
