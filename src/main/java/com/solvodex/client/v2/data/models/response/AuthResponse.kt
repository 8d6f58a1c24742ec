/*
 * Gson maps an authentication reply onto this class: a token, a message, the verification flag,
 * the user, the tour operator and the settings; every field is nullable, so a missing key leaves
 * null.
 */
package com.solvodex.client.v2.data.models.response

import com.solvodex.client.v2.data.models.dto.SettingsDto
import com.solvodex.client.v2.data.models.dto.TourOperatorDto
import com.solvodex.client.v2.data.models.dto.UserDto
import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("token")
    val token: String?,

    @SerializedName("message")
    val message: String?,

    @SerializedName("email_verified")
    val emailVerified: Boolean?,

    @SerializedName("fake_email")
    val isRestrictedLogin: Boolean?,

    @SerializedName("user")
    val user: UserDto?,

    @SerializedName("tour_operator")
    val tourOperator: TourOperatorDto?,

    @SerializedName("settings")
    val settings: SettingsDto?
)
