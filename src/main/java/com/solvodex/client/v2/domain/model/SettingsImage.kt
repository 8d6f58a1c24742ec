package com.solvodex.client.v2.domain.model

/**
 * Image server settings: the base url and the fits and sizes the server can deliver.
 */
data class SettingsImage(
    val base: String,
    val allowed: SettingsAllowedImage
)
