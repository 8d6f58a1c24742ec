package com.solvodex.client.v2.data.models.entity

/**
 * The image is required here, unlike the nullable images on ItineraryEntity.
 */
data class ItineraryImageEntity(
    val itineraryImageId: Int,
    val imageEmbedded: ImageEmbedded,
    val sequence: Int,
    val caption: String?,
    val videoUrl: String?,
)
