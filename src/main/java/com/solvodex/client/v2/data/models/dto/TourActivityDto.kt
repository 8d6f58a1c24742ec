/*
 * Holds one tour activity as Gson reads it from JSON. Each @SerializedName string, not the Kotlin
 * property name, must match the wire key, so properties can be renamed freely but the key strings
 * cannot.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Activity, next transport and currency are referenced only by integer id, while documents arrive
 * as a nested list. Nullable types mark values that the payload may omit.
 */
data class TourActivityDto(
    @SerializedName("id") val tourActivityId: Int,
    @SerializedName("activity") val activityId: Int,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("is_selected") val isSelected: Boolean,
    @SerializedName("next_transport") val nextTransportId: Int?,
    @SerializedName("payment_type") val paymentType: Int,
    @SerializedName("price_type") val priceType: Int,
    @SerializedName("price_level") val priceLevel: Int?,
    @SerializedName("cost_min") val costMin: Double?,
    @SerializedName("cost_max") val costMax: Double?,
    @SerializedName("currency") val currencyId: Int?,
    @SerializedName("cost_prefix") val costPrefix: String?,
    @SerializedName("cost_unit") val costUnit: String?,
    @SerializedName("booking_state") val bookingState: Int?,
    @SerializedName("confirmation") val confirmation: String?,
    @SerializedName("transport_text") val transportText: String?,
    @SerializedName("ontrip_documents_type") val ontripDocumentsType: Int?,
    @SerializedName("documents") val documents: List<OntripDocumentDto>?,
    @SerializedName("display_on_map") val displayOnMap: Boolean?,
)
