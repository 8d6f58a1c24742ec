/*
 * Pairs a participant id with the nested user record and an optional role, all parsed by Gson from
 * JSON.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TourParticipantDto(
    @SerializedName("id") val tourParticipantId: Int,
    @SerializedName("user") val tourParticipantUser: TourParticipantUserDto,
    @SerializedName("role") val roleParticipant: RoleParticipantDto?,
)
