/*
 * Gson-mapped timeline type delivered as SyncData, with an optional name and ImageDto icon.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * The show flags are primitive Booleans, so a missing key leaves them false and hides that
 * element.
 */
data class TimelineTypeDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String?,

    @SerializedName("icon")
    val icon: ImageDto?,

    @SerializedName("show_time")
    val showTime: Boolean,

    @SerializedName("show_label")
    val showLabel: Boolean,

    @SerializedName("show_icon")
    val showIcon: Boolean
): SyncData
