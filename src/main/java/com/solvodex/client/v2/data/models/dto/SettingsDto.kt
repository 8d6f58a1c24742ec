package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Settings payload (also a sync record of its own); googleMapsKey and images may be absent, phonePrefix is declared non-null.
 */
data class SettingsDto(
    @SerializedName("phone_prefix")
    val phonePrefix : String,

    @SerializedName("google_maps_key")
    val googleMapsKey: String?,

    @SerializedName("images")
    val images : SettingsImageDto?
) : SyncData
