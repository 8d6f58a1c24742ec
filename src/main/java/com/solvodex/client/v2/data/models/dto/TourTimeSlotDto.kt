package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin nullability, so the non-null id, type and time can still be null if
 * the server omits them. Every field marked nullable may be absent in the response.
 * timelineTypeId and nextTransportTypeId read the keys "timeline_type" and "next_transport".
 */
data class TourTimeSlotDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("type")
    val type: Int,

    @SerializedName("time")
    val time: String,

    @SerializedName("title")
    val title: String?,

    @SerializedName("transport_per_activity")
    val transportPerActivity: Boolean?,

    @SerializedName("subtitle")
    val subtitle: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("footer")
    val footer: String?,

    @SerializedName("image")
    val image: ImageDto?,

    @SerializedName("timeline_type")
    val timelineTypeId: Int?,

    @SerializedName("next_transport")
    val nextTransportTypeId: Int?,

    @SerializedName("transport_text")
    val transportText: String?,

    @SerializedName("order_by")
    val orderBy: Int?,

    @SerializedName("show_transport")
    val showTransport: Boolean?,

    @SerializedName("activities")
    val activities: List<TourActivityDto>?
)
