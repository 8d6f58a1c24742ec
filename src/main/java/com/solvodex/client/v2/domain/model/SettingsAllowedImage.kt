/*
 * The fits, widths and heights that the image server can deliver.
 */
package com.solvodex.client.v2.domain.model

data class SettingsAllowedImage(
    val fit: List<String>,
    val width: List<Int>,
    val height: List<Int>
)
