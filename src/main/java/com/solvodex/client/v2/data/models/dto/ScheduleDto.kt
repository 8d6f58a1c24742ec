/*
 * Gson-mapped schedule holding start, end and dates as raw strings, each nullable. Enabled is a
 * primitive Boolean, so a missing key leaves it false.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class ScheduleDto(
    @SerializedName("end")
    val end: String?,

    @SerializedName("dates")
    val dates: List<String>?,

    @SerializedName("start")
    val start: String?,

    @SerializedName("enabled")
    val enabled: Boolean
)
