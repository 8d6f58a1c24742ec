/*
 * Pairs a tour with the image settings needed to build its image urls.
 */
package com.solvodex.client.v2.domain.model

data class TourModel(
    val settings: SettingsImage,
    val tour: Tour
)
