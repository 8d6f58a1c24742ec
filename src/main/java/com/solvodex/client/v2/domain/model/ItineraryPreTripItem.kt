/*
 * Links an optional PreTripItem to an itinerary, with an ordering sequence.
 */
package com.solvodex.client.v2.domain.model

data class ItineraryPreTripItem(
    val itineraryPreTripItemId: Int,
    val preTripItem: PreTripItem?,
    val isRequired: Boolean?,
    val sequence: Int
)
