/*
 * Shows the recall-failure toast when run, with no state of its own.
 */
package net.lannevio.copymaster.fragment.home.live

import net.lannevio.copymaster.helpers.ToastUtils
import net.lannevio.marketmaster.appdemo2.R

object RecallFailRunnable : Runnable {
    override fun run() {
        ToastUtils.show(R.string.toast_recall_fail)
    }
}
