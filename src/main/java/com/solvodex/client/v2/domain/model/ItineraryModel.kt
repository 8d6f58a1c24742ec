/*
 * Bundles an itinerary with its operator, the currencies and the image settings.
 */
package com.solvodex.client.v2.domain.model

data class ItineraryModel(
    val images: SettingsImage,
    val currencies: List<Currency>,
    val itinerary: Itinerary,
    val tourOperator: TourOperator
)
