package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.PayInfo

/**
 * @Description: PayInfo的订单对象展示。
 */
interface PayView : LoadFailed {
    /**
     *
     * @param payInfo PayInfo
     */
   fun  showPayDetail(payInfo: PayInfo)

    /**
     * @param progress progress.
     */
    fun setProgress(progress: Float)

    /**
     * Takes no arguments; the order itself is shown through showPayDetail.
     */
    fun onPayFinished()

    /**
     * Counterpart of onPayFinished.
     */
    fun onPayStarted()
}
