/*
 * Shows an Image model in an ImageView, picking a path by its concrete type: URL images go through
 * a Glide request, resource images are set directly with an optional tint, and text images are
 * drawn as a TextDrawable styled from a text appearance. Every call first clears any Glide request
 * on the view, so the view can be reused for a new image. URL images may also resize the view's
 * layout params and show a spinner placeholder built by createLoader.
 */
package com.solvodex.client.uikit

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updateLayoutParams
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.solvodex.client.R
import com.solvodex.client.ui.app.GlideApp
import com.solvodex.client.utils.getDp

object UiKitImageDisplayer : ImageDisplayer {

    override fun displayImage(image: Image?, to: ImageView) {
        // Cancels any earlier Glide load on this view first, so a late result for an old URL can't
        // overwrite the image set below.
        GlideApp.with(to).clear(to)
        // Null, or an Image type not listed here, leaves the view cleared with nothing new set.
        when (image) {
            is UrlImage -> displayUrlImage(image, to)
            is ResourceImage -> displayResourceImage(image, to)
            is TextImage -> displayTextImage(image, to)
        }
    }


    private fun displayUrlImage(image: UrlImage, to: ImageView) {
        // Hardware bitmaps are allowed only on Android P (API 28) and later; below that the
        // decoder is told not to use them.
        val allowHardware = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

        val transformations = image.transformations

        if (transformations != null) {
            val size = transformations.size
            if (size != null) {
                // Only dimensions that are set are changed; Size.WRAP_CONTENT maps to the layout
                // constant and any other value is used as pixels, e.g. widthPx 120 sets width to
                // 120.
                to.updateLayoutParams<ViewGroup.LayoutParams> {
                    size.widthPx?.let {
                        width = if (it == Size.WRAP_CONTENT) ViewGroup.LayoutParams.WRAP_CONTENT else it
                    }
                    size.heightPx?.let {
                        height = if (it == Size.WRAP_CONTENT) ViewGroup.LayoutParams.WRAP_CONTENT else it
                    }
                }
            }

            // This only turns the flag on; false or null leaves the view's current setting
            // unchanged.
            if (transformations.adjustToBounds == true) {
                to.adjustViewBounds = true
            }

            GlideApp.with(to.context)
                .load(image.url)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .set(Downsampler.ALLOW_HARDWARE_CONFIG, allowHardware)
                .apply {
                    // FitCenter is applied before CircleCrop, so when both are set the fitted
                    // bitmap is what gets cropped to a circle. Both go into one transform() call,
                    // as a later call would replace an earlier one.
                    val shape = transformations.shape
                    // When neither flag is set the list is empty and transform() is skipped, so
                    // the request keeps its default transformation.
                    listOfNotNull(
                        FitCenter().takeIf { transformations.fitCenter == true },
                        CircleCrop().takeIf { shape is ShapeTransformation.Circle }
                    ).takeIf { it.isNotEmpty() }?.let { transform(*it.toTypedArray()) }

                    val loading = image.loadingPlaceholder
                    // Only a Loader is used as the loading placeholder; a Resource given here is
                    // ignored.
                    if (loading is UrlImage.Placeholder.Loader) {
                        placeholder(loading.createLoader(to.context))
                    }

                    val errorPlaceholder = image.errorPlaceholder
                    // Likewise only a Resource is used on error; a Loader given here is ignored.
                    if (errorPlaceholder is UrlImage.Placeholder.Resource) {
                        error(ContextCompat.getDrawable(to.context, errorPlaceholder.drawableId))
                    }
                }
                .transition(
                        DrawableTransitionOptions.withCrossFade(
                                DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
                        )
                )
                .into(to)
        } else {
            // Same request as above, but layout params, view bounds and transforms are left
            // untouched.
            GlideApp.with(to.context)
                .load(image.url)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .set(Downsampler.ALLOW_HARDWARE_CONFIG, allowHardware)
                .apply {
                    val loading = image.loadingPlaceholder
                    if (loading is UrlImage.Placeholder.Loader) {
                        placeholder(loading.createLoader(to.context))
                    }

                    val errorPlaceholder = image.errorPlaceholder
                    if (errorPlaceholder is UrlImage.Placeholder.Resource) {
                        error(ContextCompat.getDrawable(to.context, errorPlaceholder.drawableId))
                    }
                }
                .transition(
                        DrawableTransitionOptions.withCrossFade(
                                DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
                        )
                )
                .into(to)
        }
    }

    private fun displayResourceImage(image: ResourceImage, to: ImageView) {
        // tintColor is a color resource id, resolved to a color here; when it is null, any tint
        // already on the view stays.
        to.setImageResource(image.drawable)
        image.tintColor?.run {
            to.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(to.context, this))
        }
    }

    private fun displayTextImage(image: TextImage, to: ImageView) {
        with(TextDrawable.builder().beginConfig()) {
            // The drawable is square, with imageSize on both sides.
            width(image.imageSize.dp)
            height(image.imageSize.dp)
            // Text color, size and font come from the given style; missing attributes fall back to
            // black, 10.dp and the default font.
            to.context.obtainStyledAttributes(image.styleRes, R.styleable.TextAppearance).apply {
                val color = getColor(R.styleable.TextAppearance_android_textColor, Color.BLACK)
                val textSize = getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 10.dp)
                val fontId = getResourceId(R.styleable.TextAppearance_android_fontFamily, 0)
                // The values are copied to locals first, so the TypedArray can be recycled before
                // they are applied.
                recycle()

                textColor(color)
                fontSize(textSize)
                // A font id of 0 means the style sets no fontFamily, so the font is left alone.
                if (fontId != 0) {
                    useFont(ResourcesCompat.getFont(to.context, fontId))
                }
            }

            val borderWidth = image.borderWidth
            val borderColor = image.borderColorRes
            // A border is drawn only when both width and color are given; either one alone is
            // ignored.
            if (borderWidth != null && borderColor != null)
                withBorder(borderWidth.dp, ContextCompat.getColor(to.context, borderColor))

            // With no background resource this is 0, the color int for fully transparent.
            val backgroundColor = image.backgroundColorRes?.let { ContextCompat.getColor(to.context, it) } ?: 0
            to.setImageDrawable(endConfig().buildRound(image.text, backgroundColor))
        }
    }

    private fun UrlImage.Placeholder.Loader.createLoader(context: Context): Drawable {
        val backgroundDrawable = backgroundDrawableId?.let { ContextCompat.getDrawable(context, it) }

        val circularProgressDrawable = CircularProgressDrawable(context)
        // The spinner uses the single color from loaderColorId, while its stroke width and radius
        // are fixed.
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(context, loaderColorId))
        circularProgressDrawable.strokeWidth = 2.dp.toFloat()
        circularProgressDrawable.centerRadius = 12.dp.toFloat()
        circularProgressDrawable.strokeCap = Paint.Cap.ROUND

        // Started here so it is already spinning when Glide shows it as the placeholder.
        circularProgressDrawable.start()

        return if (backgroundDrawable == null) {
            circularProgressDrawable
        } else {
            // The background is layer 0 and the spinner is layer 1 on top, inset 8.dp on each side
            // so it sits inside the background.
            LayerDrawable(arrayOf(backgroundDrawable, circularProgressDrawable)).apply {
                val inset = 8.dp
                setLayerInset(1, inset, inset, inset, inset)
            }
        }
    }
}
