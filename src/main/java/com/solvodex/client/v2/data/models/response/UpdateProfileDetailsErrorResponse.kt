/*
 * Gson wrapper for a JSON object whose errors array lists UpdateProfileDetailsError entries.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class UpdateProfileDetailsErrorResponse (
    @SerializedName("errors")
    val errors: List<UpdateProfileDetailsError>
)
