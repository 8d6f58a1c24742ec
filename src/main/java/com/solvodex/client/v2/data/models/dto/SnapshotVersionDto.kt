/*
 * Wraps the JSON "version" number as a Long; a missing key deserializes to 0.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class SnapshotVersionDto(
    @SerializedName("version")
    val version: Long
)
