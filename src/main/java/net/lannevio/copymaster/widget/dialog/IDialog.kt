/*
 * Base dialog that sizes its window as a fraction of the screen dimensions held by App. Call the
 * sizing methods after the window exists, as subclasses do in onCreate; otherwise window is null
 * and nothing changes.
 */
package net.lannevio.copymaster.widget.dialog

import android.app.Dialog
import android.content.Context
import net.lannevio.copymaster.basic.App

/**
 * @Description: 按屏幕尺寸比例设置窗口大小的 dialog 基类
 */
open class IDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, i: Int) : super(context, i)

    // width follows the shorter screen side, height the longer one
    fun setSizeRatio(widthRatio: Float, heightRatio: Float) {
        val attr = window?.attributes
        var width = App.getInstance().screenWidth
        var height = App.getInstance().screenHeight
        // Example: a screen of 1920x1080 becomes width 1080 and height 1920. A width ratio of 0.5
        // then gives 540px whatever the orientation.
        if (width >= height) {
            val t = width
            width = height
            height = t
        }
        attr?.width = (width * widthRatio).toInt()
        attr?.height = (height * heightRatio).toInt()
        window?.attributes = attr
    }

    /**
     * Uses screenWidth as it is, with no swap, so in landscape the width is a fraction of the
     * longer side. The window height is left unchanged.
     */
    fun setWidthRatio(widthRatio: Float) {
        val attr = window?.attributes
        attr?.width = (App.getInstance().screenWidth * widthRatio).toInt()
        window?.attributes = attr
    }
}
