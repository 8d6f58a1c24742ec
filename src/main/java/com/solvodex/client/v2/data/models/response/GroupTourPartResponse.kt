/*
 * Gson model of one group tour entry; every field is nullable and the start date stays text.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class GroupTourPartResponse(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("start_date") val startDate: String?
)
