/*
 * Describes one activity's place in an itinerary, read from JSON: its sequence, whether it is
 * selected, and its payment and price details.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * The activity and currency are referenced by integer id, not nested objects; price level, cost
 * range, currency, prefix and unit may each be absent.
 */
data class ItineraryActivityDto(
    @SerializedName("activity")
    val activityId: Int,
    @SerializedName("sequence")
    val sequence: Int,
    @SerializedName("is_selected")
    val isSelected: Boolean,
    @SerializedName("payment_type")
    val paymentType: Int,
    @SerializedName("price_type")
    val priceType: Int,
    @SerializedName("price_level")
    val priceLevel: Int?,
    @SerializedName("cost_min")
    val costMin: Double?,
    @SerializedName("cost_max")
    val costMax: Double?,
    @SerializedName("currency")
    val currencyId: Int?,
    @SerializedName("cost_prefix")
    val costPrefix: String?,
    @SerializedName("cost_unit")
    val costUnit: String?
)
