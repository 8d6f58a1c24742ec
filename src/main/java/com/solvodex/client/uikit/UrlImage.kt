/*
 * Describes an image loaded from a URL, with optional loading and error placeholders and optional
 * transformations that UiKitImageDisplayer applies.
 */
package com.solvodex.client.uikit

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class UrlImage(
        val url: String,
        val loadingPlaceholder: Placeholder? = null,
        val errorPlaceholder: Placeholder? = null,
        override val transformations: ImageTransformations? = null
) : Image, TransformableImage {

    /**
     * The displayer uses only Loader while loading and only Resource on error.
     */
    sealed class Placeholder {

        data class Resource(
                @param:DrawableRes
                val drawableId: Int
        ) : Placeholder()

        /**
         * A null backgroundDrawableId gives a bare spinner.
         */
        data class Loader(
                @param:ColorRes
                val loaderColorId: Int,
                @param:DrawableRes
                val backgroundDrawableId: Int?
        ) : Placeholder()
    }
}
