package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded

/**
 * Image server settings; the allowed sizes are flattened into the same row under the outer
 * prefix.
 */
data class SettingsImageEmbedded(
    val base: String,
    @Embedded val allowed: SettingsAllowedImageEmbedded
)
