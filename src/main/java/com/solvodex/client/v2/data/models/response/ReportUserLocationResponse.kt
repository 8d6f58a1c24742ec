package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

/**
 * Callers don't compare the status string against any value.
 */
data class ReportUserLocationResponse(
    @SerializedName("status") val status: String,
)
