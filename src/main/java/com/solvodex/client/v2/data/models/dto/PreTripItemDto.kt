/*
 * Holds one pre-trip item as read from a sync record.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * The JSON field "type" holds the id of the item's type, so it is read into preTripItemTypeId.
 */
data class PreTripItemDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("type") val preTripItemTypeId: Int,
    @SerializedName("text") val text: String?,
    @SerializedName("link") val link: String?,
    @SerializedName("is_deep_link") val isDeepLink: Boolean?
) : SyncData
