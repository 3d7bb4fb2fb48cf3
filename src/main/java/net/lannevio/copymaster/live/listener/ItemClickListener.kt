package net.lannevio.copymaster.live.listener

import android.view.View

/** A click on one of a dialog's or a list's views, with the object it belongs to. */
interface ItemClickListener {
    fun onClickView(view: View?, obj: Any)
}
