/*
 * Holds one tour day as Gson reads it from JSON, mapping snake_case keys such as day_span and
 * kml_file onto camelCase properties through @SerializedName.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Image and timeslots are nested DTOs. Apart from id, daySpan and sequence, every property is
 * nullable.
 */
data class TourDayDto(
    @SerializedName("id") val id: Int,
    @SerializedName("day_span") val daySpan: Int,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("footer") val footer: String?,
    @SerializedName("image") val image: ImageDto?,
    @SerializedName("type") val type: Int?,
    @SerializedName("kml_file") val kmlFile: String?,
    @SerializedName("timeslots") val timeslots: List<TourTimeSlotDto>?,
)
