/*
 * Image drawn from a local drawable resource id, with an optional tint.
 */
package com.solvodex.client.uikit

data class ResourceImage(
    val drawable: Int,
    val tintColor: Int? = null,
) : Image
