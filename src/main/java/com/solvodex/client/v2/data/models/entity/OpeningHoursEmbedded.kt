package com.solvodex.client.v2.data.models.entity

/**
 * One opening period of an activity: the weekday code and the time text as sent.
 */
data class OpeningHoursEmbedded(
    val day: Int,
    val time: String
)
