package com.solvodex.client.uikit

/**
 * Image drawn from text with an optional background and border
 */
data class TextImage(
    val text: String,
    val imageSize: Int,
    val styleRes: Int,
    val backgroundColorRes: Int? = null,
    val borderWidth: Int? = null,
    val borderColorRes: Int? = null,
) : Image
