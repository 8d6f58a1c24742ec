/*
 * Holds one activity record as Gson reads it from JSON. Nested images, documents and ratings are
 * parsed into their own DTOs, while nearby entries stay as bare integers. Each @SerializedName
 * ties a Kotlin property to its JSON key, so renaming a property leaves parsing intact, but
 * changing an annotation string breaks it. The class is typed as SyncData.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Several properties differ from their keys: "currency" fills currencyId, "ratings" fills rating
 * and "children" fills nearby. openingHours has no annotation, so Gson matches it by its own field
 * name.
 */
data class ActivityDto(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("preview_text") val previewText: String?,
    @SerializedName("country") val country: Int?,
    @SerializedName("website") val website: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("min_duration") val minDuration: Double?,
    @SerializedName("max_duration") val maxDuration: Double?,
    @SerializedName("google_place_id") val googlePlaceId: String?,
    @SerializedName("payment_type") val paymentType: Int?,
    @SerializedName("price_type") val priceType: Int?,
    @SerializedName("price_level") val priceLevel: Int?,
    @SerializedName("cost_min") val costMin: Double?,
    @SerializedName("cost_max") val costMax: Double?,
    @SerializedName("currency") val currencyId: Int?,
    @SerializedName("cost_prefix") val costPrefix: String?,
    @SerializedName("cost_unit") val costUnit: String?,
    val openingHours: List<OpeningHourDto>? = null,
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("images") val images: List<ActivityImageDto>?,
    @SerializedName("documents") val documents: List<ActivityDocumentDto>?,
    @SerializedName("ratings") val rating: List<ActivityRatingDto>?,
    @SerializedName("children") val nearby: List<Int>?
) : SyncData
