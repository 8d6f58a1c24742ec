/*
 * Draws a filled circle with an optional ring and centred text. It is set up through a Builder
 * whose values are copied into the drawable and its three paints when buildRound is called. Text
 * size can be fixed by the builder or left to follow the drawable's bounds at draw time.
 */
package com.solvodex.client.uikit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A round badge with centred text and an optional border, e.g. a pin number or initials.
 * After amulyakhare's TextDrawable (MIT), with a border colour.
 */
class TextDrawable private constructor(builder: Builder, private val text: String, color: Int) : Drawable() {

    /**
     * These are copied from the builder, so later builder calls don't change a drawable already
     * built.
     */
    private val width = builder.width
    private val height = builder.height
    private val borderThickness = builder.borderThickness
    private val fontSize = builder.fontSize

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = builder.textColor
        textAlign = Paint.Align.CENTER
        typeface = builder.font ?: Typeface.DEFAULT
        // A size of zero or less leaves the text size to draw, which derives it from the bounds.
        if (builder.fontSize > 0) textSize = builder.fontSize.toFloat()
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = builder.borderColor
        style = Paint.Style.STROKE
        strokeWidth = borderThickness.toFloat()
    }

    override fun draw(canvas: Canvas) {
        val r = bounds
        // The circle fills the smaller side, so bounds of 100×80 give radius 40. The ring is drawn
        // half its thickness inside that because a stroke straddles its path: thickness 4 draws at
        // 38, covers 36 to 40 and stays within the fill.
        val radius = minOf(r.width(), r.height()) / 2f
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, fillPaint)
        if (borderThickness > 0) {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius - borderThickness / 2f, borderPaint)
        }
        // The automatic text size is half the smaller side, 40 for those bounds, and it is
        // recomputed on every draw.
        if (fontSize <= 0) textPaint.textSize = minOf(r.width(), r.height()) / 2f
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text vertically.
        val baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    /**
     * Translucent because the corners outside the circle are left clear.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * This is -1 unless the builder set a size, and Drawable reads -1 as no intrinsic size.
     */
    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    class Builder internal constructor() {
        internal var width = -1
        internal var height = -1
        internal var textColor = Color.WHITE
        internal var fontSize = -1
        internal var font: Typeface? = null
        internal var borderThickness = 0
        internal var borderColor = Color.TRANSPARENT

        /**
         * Both return the same builder and serve only to keep call chains readable.
         */
        fun beginConfig() = this
        fun endConfig() = this
        fun width(width: Int) = apply { this.width = width }
        fun height(height: Int) = apply { this.height = height }
        fun textColor(color: Int) = apply { textColor = color }
        fun fontSize(size: Int) = apply { fontSize = size }
        fun useFont(font: Typeface?) = apply { this.font = font }
        fun withBorder(thickness: Int, color: Int) = apply {
            borderThickness = thickness
            borderColor = color
        }

        fun buildRound(text: String, color: Int): TextDrawable = TextDrawable(this, text, color)
    }

    companion object {
        fun builder() = Builder()
    }
}
