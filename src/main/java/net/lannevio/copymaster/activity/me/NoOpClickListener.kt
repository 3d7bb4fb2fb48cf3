/*
 * Click listener whose onClick does nothing, shared through one companion instance.
 */
package net.lannevio.copymaster.activity.me

import android.view.View

class NoOpClickListener : View.OnClickListener {
    companion object {
        val instance : NoOpClickListener = NoOpClickListener()
    }

    override fun onClick(v: View?) {

    }

}
