/*
 * Bundles a trip type with its itineraries and the image settings.
 */
package com.solvodex.client.v2.domain.model

data class TripTypeModel(
    val images: SettingsImage,
    val tripType: TripType,
    val itineraries: List<Itinerary>
)
