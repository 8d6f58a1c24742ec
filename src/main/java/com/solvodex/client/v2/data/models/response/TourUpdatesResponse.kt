package com.solvodex.client.v2.data.models.response

import com.solvodex.client.v2.data.models.dto.TourParticipantDto
import com.google.gson.annotations.SerializedName

/**
 * The JSON key is "users" but the Kotlin name is tourParticipants.
 */
data class TourUpdatesResponse(
    @SerializedName("users") val tourParticipants: List<TourParticipantDto>,
)
