/*
 * Holds one tour as Gson reads it from JSON, with each annotated property taking the value under
 * its named key. Dates and datetimes stay as raw strings, and the days, participants and pre-trip
 * items arrive as nested lists that may be absent.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Some Kotlin names differ from their JSON keys, so users fills tourParticipants and currency
 * fills currencyId. The stub property has no annotation, so under Gson's default naming it matches
 * a key spelled stub. It is false when the class is built in code without that argument.
 */
data class TourDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("template_itinerary") val templateItineraryId: Int,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("start_datetime") val startDatetime: String?,
    @SerializedName("end_date") val endDate: String?,
    @SerializedName("day_count") val dayCount: Int,
    @SerializedName("display_currency") val displayCurrency: Int,
    @SerializedName("branchio_link") val branchioLink: String?,
    @SerializedName("cost") val cost: Double?,
    @SerializedName("cover_image") val coverImage: ImageDto?,
    @SerializedName("currency") val currencyId: Int?,
    @SerializedName("cost_prefix") val costPrefix: String?,
    @SerializedName("cost_unit") val costUnit: String?,
    @SerializedName("kml_file") val kmlFile: String?,
    @SerializedName("days") val days: List<TourDayDto>?,
    @SerializedName("users") val tourParticipants: List<TourParticipantDto>?,
    @SerializedName("pre_trip_items") val preTripItems: List<TourPreTripItemDto>?,
    @SerializedName("position_track_start_datetime")
    val positionTrackStartDatetime: String?,
    @SerializedName("position_track_end_datetime")
    val positionTrackEndDatetime: String?,
    @SerializedName("location_sharing") val locationSharing: Int?,
    val stub: Boolean = false,
) : SyncData
