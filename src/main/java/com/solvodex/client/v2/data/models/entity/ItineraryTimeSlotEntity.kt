package com.solvodex.client.v2.data.models.entity

/**
 * Only itineraryTimeSlotId, type and time are required; every other field may be null.
 */
data class ItineraryTimeSlotEntity(
    val itineraryTimeSlotId: Int,
    val type: Int,
    val time: String,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    val imageEmbedded: ImageEmbedded?,
    val timelineType: Int?,
    val nextTransport: Int?,
    val transportText: String?,
    val orderBy: Int?
)
