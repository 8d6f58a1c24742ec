package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * One opening period of an activity: the weekday code and the time text.
 */
data class OpeningHourDto(
    @SerializedName("day") val day: Int,
    @SerializedName("time") val time: String
)
