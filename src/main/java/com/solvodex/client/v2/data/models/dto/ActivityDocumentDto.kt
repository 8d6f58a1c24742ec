/*
 * Gson-mapped entry linking an optional document to a sequence.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * JSON key "id" fills activityDocumentId.
 */
data class ActivityDocumentDto(
    @SerializedName("id") val activityDocumentId: Int,
    @SerializedName("document") val document: OntripDocumentDto?,
    @SerializedName("sequence") val sequence: Int
)
