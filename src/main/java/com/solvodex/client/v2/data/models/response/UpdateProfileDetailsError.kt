/*
 * One Gson-decoded error entry: the offending field name and its message.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class UpdateProfileDetailsError(
    @SerializedName("field")
    val field: String,
    @SerializedName("message")
    val message: String
)
