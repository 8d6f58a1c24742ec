package com.solvodex.client.v2.data.models.entity

/**
 * Image reference stored as two columns; the url is built from the settings' base, the prefix, a
 * size and the suffix.
 */
data class ImageEmbedded(
    val prefix: String,
    val suffix: String
)
