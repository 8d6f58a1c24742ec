/*
 * Groups explore-screen data: settings, a tour operator, trip types, and regions each paired with
 * their itineraries.
 */
package com.solvodex.client.v2.domain.model

data class ExploreModel(
        val settings: SettingsImage,
        val tourOperator: TourOperator,
        val tripTypes: List<TripType>,
        val regions: List<ExploreRegion>
) {
    data class ExploreRegion(
            val region: Region,
            val itineraries: List<Itinerary>
    )
}
