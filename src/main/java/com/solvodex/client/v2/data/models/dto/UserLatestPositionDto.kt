/*
 * Holds a position fix as sent: coordinates as numbers and the timestamp as optional text.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class UserLatestPositionDto(
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
)
