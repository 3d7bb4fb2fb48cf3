package net.lannevio.copymaster.group_news.news.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import net.lannevio.marketmaster.appdemo2.R

/**
 * The line under the comment tabs: a base line split into [count] equal parts, with a small
 * triangle pointing up at the middle of the first (the shown) part.
 */
class LineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.btn_selected_bg)
        strokeWidth = resources.displayMetrics.density
    }
    private val triangle = Path()
    private var count = 1

    fun setCount(count: Int) {
        this.count = maxOf(count, 1)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height - paint.strokeWidth
        val part = width.toFloat() / count
        val cx = part / 2
        val half = minOf(height.toFloat(), 8 * resources.displayMetrics.density) / 2
        paint.style = Paint.Style.STROKE
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
        triangle.reset()
        triangle.moveTo(cx - half, y)
        triangle.lineTo(cx, y - half)
        triangle.lineTo(cx + half, y)
        triangle.close()
        paint.style = Paint.Style.FILL
        canvas.drawPath(triangle, paint)
    }
}
