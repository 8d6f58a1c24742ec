package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/** Gallery entry of an itinerary, wrapping an [ImageDto]. */
data class ItineraryImageDto(
    @SerializedName("id") val id: Int,
    @SerializedName("image") val image: ImageDto?,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("caption") val caption: String?,
    @SerializedName("video_url") val videoUrl: String?
)
