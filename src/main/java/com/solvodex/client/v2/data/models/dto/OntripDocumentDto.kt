/*
 * Holds one on-trip document as read from a sync record, as a SyncData payload.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * type and deepLink may be null; toEntity stores a null deepLink as false.
 */
data class OntripDocumentDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("link") val link: String,
    @SerializedName("type") val type: Int?,
    @SerializedName("deep_link") val deepLink: Boolean?,
    @SerializedName("sequence") val sequence: Int?
) : SyncData
