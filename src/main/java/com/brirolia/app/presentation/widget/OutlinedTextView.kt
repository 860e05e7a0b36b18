/*
 * Draws its text twice each frame: first as an outline stroked in a color and width taken from
 * layout attributes, then as ordinary filled text in the view's own color on top.
 */
package com.brirolia.app.presentation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.brirolia.app.R

class OutlinedTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Pixel width of the outline; stays 5 when the layout sets no outlineWidth.
     */
    private var strokeWidth = 5

    private var strokeColor = Color.WHITE

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.OutlinedTextView, 0, 0)

        try {
            strokeWidth =
                typedArray.getDimensionPixelSize(R.styleable.OutlinedTextView_outlineWidth, strokeWidth)
            strokeColor = typedArray.getColor(R.styleable.OutlinedTextView_outlineColor, strokeColor)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val defaultTextColor = currentTextColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        setTextColor(strokeColor)

        super.onDraw(canvas)

        // Restoring the saved color and fill style lets the second pass paint over the inner half
        // of the stroke.
        setTextColor(defaultTextColor)
        paint.style = Paint.Style.FILL
        super.onDraw(canvas)
    }
}
