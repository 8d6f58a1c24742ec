package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

/**
 * The shown code never compares the status string against any value.
 */
data class ReportUserLocationResponse(
    @SerializedName("status") val status: String,
)
