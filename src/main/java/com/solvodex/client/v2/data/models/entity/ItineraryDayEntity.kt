package com.solvodex.client.v2.data.models.entity

/**
 * All fields are constructor values, so equals, hashCode and copy cover every one.
 */
data class ItineraryDayEntity(
    val itineraryDayId: Int,
    val daySpan: Int,
    val sequence: Int,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    val imageEmbedded: ImageEmbedded?
)
