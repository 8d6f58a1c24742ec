package com.solvodex.client.v2.data.models.entity

/**
 * One schedule of an itinerary; dates and bounds stay the text the server sent.
 */
data class ScheduleEmbedded(
    val end: String?,
    val dates: List<String>?,
    val start: String?,
    val enabled: Boolean
)
