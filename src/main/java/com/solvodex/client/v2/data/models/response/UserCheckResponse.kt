/*
 * Gson-decoded user check result; each field is nullable, so missing keys stay null, and JSON
 * fake_email fills isRestrictedLogin.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName
import com.solvodex.client.v2.data.models.dto.UserDto

data class UserCheckResponse(
    @SerializedName("token")
    val token: String?,
    @SerializedName("email_verified")
    val emailVerified: Boolean?,
    @SerializedName("fake_email")
    val isRestrictedLogin: Boolean?,
    @SerializedName("user")
    val user: UserDto?
)
