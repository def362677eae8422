package com.jaltatix.sleep.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text button with rounded ends. setNormalColor fills it with that colour; while the colour is
 * transparent (the default) only a 1dp border in the text colour is drawn.
 */
class BorderButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var normalColor = Color.TRANSPARENT

    fun setNormalColor(color: Int) {
        normalColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = resources.displayMetrics.density
        rect.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        val radius = rect.height() / 2
        if (Color.alpha(normalColor) != 0) {
            paint.style = Paint.Style.FILL
            paint.color = normalColor
        } else {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = stroke
            paint.color = currentTextColor
        }
        canvas.drawRoundRect(rect, radius, radius, paint)
        super.onDraw(canvas)
    }
}
