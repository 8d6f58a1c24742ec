/*
 * Holds one itinerary time slot as the server sends it, read by Gson through the JSON names in the
 * annotations.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * id, type and time are declared non-null, and every other field may be null. time stays the text
 * that was sent, and activities nest their own DTOs.
 */
data class ItineraryTimeSlotDto(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("time") val time: String,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("footer") val footer: String?,
    @SerializedName("image") val image: ImageDto?,
    @SerializedName("timeline_type") val timelineType: Int?,
    @SerializedName("next_transport") val nextTransport: Int?,
    @SerializedName("transport_text") val transportText: String?,
    @SerializedName("order_by") val orderBy: Int?,
    @SerializedName("activities") val activities: List<ItineraryActivityDto>?
)
