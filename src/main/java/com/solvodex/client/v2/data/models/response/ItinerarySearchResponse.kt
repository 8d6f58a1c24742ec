package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

/**
 * One hit of the itinerary search: the id of a matching itinerary.
 */
data class ItinerarySearchResponse(
    @SerializedName("itinerary") val itinerary: Int
)
