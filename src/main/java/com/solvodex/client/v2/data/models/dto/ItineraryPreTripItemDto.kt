package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/** Links an itinerary to a pre-trip item with an `is_required` flag. */
data class ItineraryPreTripItemDto(
    @SerializedName("item") val preTripItemId: Int?,
    @SerializedName("is_required") val isRequired: Boolean?,
    @SerializedName("sequence") val sequence: Int
)
