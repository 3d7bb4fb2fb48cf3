/*
 * Page control callbacks for stopping, readiness and refresh, with all behavior left to
 * implementers.
 */
package net.lannevio.copymaster.basic

/**
 * @Description:页面控制回调
 */
interface ControlView{
    fun onPageStop()

    fun onReady()

    fun onPageRefresh()
}
