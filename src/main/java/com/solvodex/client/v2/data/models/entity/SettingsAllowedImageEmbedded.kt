package com.solvodex.client.v2.data.models.entity

/**
 * Fits and sizes the image server accepts; each list is stored as one text column.
 */
data class SettingsAllowedImageEmbedded(
    val fit: List<String>,
    val width: List<Int>,
    val height: List<Int>
)
