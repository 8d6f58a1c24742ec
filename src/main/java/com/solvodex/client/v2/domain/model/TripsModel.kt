/*
 * A list of tours with the image settings for their images.
 */
package com.solvodex.client.v2.domain.model

data class TripsModel(
    val images: SettingsImage,
    val tours: List<Tour>
)
