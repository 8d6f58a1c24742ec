/*
 * Pairs a day number with a time kept as unparsed text.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class DayTimeDto(
    @field:SerializedName("day")
    val day: Int,

    @field:SerializedName("time")
    val time: String
)
