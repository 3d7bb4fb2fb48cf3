package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.TextColor

/**
 * @Description: 订单类型 展示
 */
interface OrderTypeListener {


    /**
     *
     * @param title String
     * @param items Array<String>
     */
    fun showOptions(title: String, items: Array<String>)

    /**
     *
     * @param orderType EnOrderType
     */
    fun showOrderType(orderType: EnOrderType)

    /**
     *
     * @param color TextColor
     * @param status String
     * @param error String
     * @param length Int
     */
    fun showColoredText(color: TextColor, status: String, error: String, length: Int)


    /**
     *
     * @param title1 String
     */
    fun showNoticeDetail(title1: String)

    /**
     * Takes only a title. showNoticeDetail is the separate entry point for the detailed notice, so
     * callers pick one.
     */
    fun showNotice(title: String)
}
