/*
 * Holds one pre-trip item type as read from a sync record.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * renderingType is a raw code that is decoded later.
 */
data class PreTripItemTypeDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("rendering_type") val renderingType: Int
) : SyncData
