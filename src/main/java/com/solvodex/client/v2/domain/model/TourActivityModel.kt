/*
 * Bundles a tour activity with the image settings and the currencies.
 */
package com.solvodex.client.v2.domain.model

data class TourActivityModel(
    val images: SettingsImage,
    val currencies: List<Currency>,
    val tourActivity: TourActivity
)
