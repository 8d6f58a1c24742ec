/*
 * Holds one itinerary as Gson decodes it from JSON. Its days, gallery images and pre-trip item
 * links are nested as their own DTOs, while regions, trip types and months come only as integer
 * IDs.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class ItineraryDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("description") val description: String?,
    @SerializedName("highlights") val highlights: String?,
    @SerializedName("notes") val notes: String?,
    @SerializedName("packing_tips") val packingTips: String?,
    @SerializedName("cover_image") val coverImage: ImageDto?,
    @SerializedName("route_map") val routeMap: ImageDto?,
    @SerializedName("branchio_link") val branchioLink: String?,
    @SerializedName("cost") val cost: Double?,
    @SerializedName("currency") val currencyId: Int?,
    @SerializedName("cost_prefix") val costPrefix: String?,
    @SerializedName("cost_unit") val costUnit: String?,
    @SerializedName("booking_url") val bookingUrl: String?,
    @SerializedName("catalog_display_currency") val catalogDisplayCurrency: Int?,
    @SerializedName("ontrip_display_currency") val ontripDisplayCurrency: Int?,
    @SerializedName("days") val days: List<ItineraryDayDto>?,
    @SerializedName("images") val images: List<ItineraryImageDto>?,
    @SerializedName("pre_trip_items") val preTripItems: List<ItineraryPreTripItemDto>?,
    // Flat ID lists of the related regions, trip types and months.
    @SerializedName("regions") val regions: List<Int>?,
    @SerializedName("trip_types") val tripTypes: List<Int>?,
    @SerializedName("months") val months: List<Int>?,
    @SerializedName("custom_day_titles") val customDayTitles: Boolean?,
    @SerializedName("duration_display") val durationDisplay: String?,
) : SyncData
