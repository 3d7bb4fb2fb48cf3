/*
 * Shows an empty state or an integer progress; failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

interface StatusView : LoadFailed {

    fun showEmpty()

    fun setProgress(progress: Int)
}
