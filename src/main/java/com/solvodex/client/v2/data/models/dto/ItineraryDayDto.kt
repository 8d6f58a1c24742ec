/*
 * Describes one itinerary day with a sequence number, a day span, optional text, an optional
 * ImageDto and optional ItineraryTimeSlotDto entries.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id, daySpan and sequence are non-null, so callers must handle a null timeslots list as well
 * as an empty one.
 */
data class ItineraryDayDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("day_span")
    val daySpan: Int,
    @SerializedName("sequence")
    val sequence: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("subtitle")
    val subtitle: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("footer")
    val footer: String?,
    @SerializedName("image")
    val image: ImageDto?,
    @SerializedName("timeslots")
    val timeslots: List<ItineraryTimeSlotDto>?
)
