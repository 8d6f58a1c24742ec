package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key "item" to preTripItemId.
 */
data class TourPreTripItemDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("item")
    val preTripItemId: Int,

    @SerializedName("sequence")
    val sequence: Int,

    @SerializedName("is_required")
    val isRequired: Boolean,

    @SerializedName("is_checked")
    val isChecked: Boolean
)
