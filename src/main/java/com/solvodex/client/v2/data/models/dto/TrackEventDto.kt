/*
 * Holds one tracked event for Gson: an event code, the current and previous screen, and an
 * optional timestamp, url and tour or trip-flow ids.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Keys such as "tour" and "trip_flow" fill the properties ending in Id.
 */
data class TrackEventDto(
    @SerializedName("event")
    val event: Int,

    @SerializedName("screen")
    val screen: String,

    @SerializedName("previous_screen")
    val previousScreen: String?,

    @SerializedName("ts")
    val ts: String?,

    @SerializedName("tour")
    val tourId: Int?,

    @SerializedName("itinerary_group")
    val itineraryGroupId: Int?,

    @SerializedName("trip_flow")
    val tripFlowId: Int?,

    @SerializedName("user_trip_flow")
    val userTripFlowId: Int?,

    @SerializedName("url")
    val url: String?
)
