/*
 * Holds a user record as read from a sync payload, using the JSON field names given in the
 * annotations.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * displayName is declared non-null, while first and last name may be null. latestPosition and
 * avatar nest their own DTOs, and positionStatus stays text.
 */
data class UserDto(
    @SerializedName("id") val id: Int,
    @SerializedName("login") val login: String,
    @SerializedName("email") val email: String,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("phone") val phone: String?,
    @SerializedName("is_staff") val isStaff: Boolean?,
    @SerializedName("latest_position") val latestPosition: UserLatestPositionDto?,
    @SerializedName("position_status") val positionStatus: String?,
    @SerializedName("avatar") val avatar: ImageDto?,
    @SerializedName("twist_id") val twistId: String?,
    @SerializedName("twist_api_key") val twistApiKey: String?
) : SyncData
