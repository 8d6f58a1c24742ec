/*
 * Gson-mapped gallery entry holding an optional image, an ordering sequence, a caption and a video
 * URL.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id and sequence are non-null.
 */
data class ActivityImageDto(
    @SerializedName("id") val id: Int,
    @SerializedName("image") val image: ImageDto?,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("caption") val caption: String?,
    @SerializedName("video_url") val videoUrl: String?
)
