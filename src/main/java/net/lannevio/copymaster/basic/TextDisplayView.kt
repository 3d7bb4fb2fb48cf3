package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.TextColor

/**
 * @Description: 文本展示视图。
 */
interface TextDisplayView {
    /**
     *
     * @param title String
     */
    fun showTitle(title: String)

    /**
     *
     * @param subTitle String
     */
    fun showSubtitle(subTitle: String)

    /**
     *
     * @param key String
     * @param value String
     * @param unit String
     * @param keyColor TextColor
     * @param valueColor TextColor
     * @param maxLines Int
     */
    fun showColoredItem(
        key: String,
        value: String,
        unit: String,
        keyColor: TextColor,
        valueColor: TextColor,
        maxLines: Int
    )

    /**
     *
     * @param key String
     * @param value String
     * @param index Int
     * @param unitLeft String
     * @param hint String
     * @param unitRight String
     * @param userVisible String
     */
    fun showCopyItem(
        key: String,
        value: String,
        index: Int,
        unitLeft: String,
        hint: String,
        unitRight: String,
        userVisible: String
    )
}
