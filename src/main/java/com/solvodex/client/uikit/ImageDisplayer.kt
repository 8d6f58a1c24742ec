package com.solvodex.client.uikit

import android.widget.ImageView
import com.solvodex.client.utils.getDp

interface ImageDisplayer {
    fun displayImage(image: Image?, to: ImageView)
}

/** An image that carries how to transform it when shown. */
interface TransformableImage {
    val transformations: ImageTransformations?
}

/**
 * One shared displayer for the UI kit's views.
 */
val imageDisplayer: ImageDisplayer = UiKitImageDisplayer

val Int.dp: Int
    get() = getDp(this)
