/*
 * Optional rendering adjustments for an image, where null means not specified.
 */
package com.solvodex.client.uikit

data class ImageTransformations(
    val fitCenter: Boolean? = null,
    val adjustToBounds: Boolean? = null,
    val size: Size? = null,
    val shape: ShapeTransformation? = null
)
