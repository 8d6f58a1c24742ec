/*
 * Gson request body for first name, last name and phone; all three are nullable and have no
 * defaults.
 */
package com.solvodex.client.v2.data.models.body

import com.google.gson.annotations.SerializedName

data class UpdateUserProfileBody(
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("phone")
    val phone: String?
)
