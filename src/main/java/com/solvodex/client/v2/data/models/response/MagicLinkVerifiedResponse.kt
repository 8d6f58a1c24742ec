/*
 * Gson maps the magic-link verification reply into this holder; the token is declared non-null,
 * while user, tour operator and settings may each arrive as null.
 */
package com.solvodex.client.v2.data.models.response

import com.solvodex.client.v2.data.models.dto.SettingsDto
import com.solvodex.client.v2.data.models.dto.TourOperatorDto
import com.solvodex.client.v2.data.models.dto.UserDto
import com.google.gson.annotations.SerializedName

data class MagicLinkVerifiedResponse(
    @SerializedName("token") val token: String,
    @SerializedName("user") val user: UserDto?,
    @SerializedName("tour_operator") val tourOperator: TourOperatorDto?,
    @SerializedName("settings") val settings: SettingsDto?,
)
