/*
 * Carries one participant's user profile as Gson parses it from JSON, with the latest position and
 * the avatar nested as their own DTO types.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Besides the id, only displayName and notificationStatus are non-null; names, phone, position and
 * location status may be missing.
 */
data class TourParticipantUserDto(
    @SerializedName("id") val tourParticipantUserId: Int,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("latest_position") val latestPosition: UserLatestPositionDto?,
    @SerializedName("position_status") val positionStatus: String?,
    @SerializedName("location_status") val locationStatus: Int?,
    @SerializedName("notification_status") val notificationStatus: Boolean,
    @SerializedName("avatar") val avatar: ImageDto?,
    @SerializedName("phone") val phone: String?
)
