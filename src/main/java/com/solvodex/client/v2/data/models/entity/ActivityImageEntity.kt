package com.solvodex.client.v2.data.models.entity

/**
 * Images carry a sequence value that callers can order by; caption and video are optional.
 */
data class ActivityImageEntity(
    val activityImageId: Int,
    val imageEmbedded: ImageEmbedded,
    val sequence: Int,
    val caption: String?,
    val videoUrl: String?
)
