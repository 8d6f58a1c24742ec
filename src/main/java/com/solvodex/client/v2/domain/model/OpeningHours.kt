package com.solvodex.client.v2.domain.model

/**
 * One opening period of an activity: [day] is the weekday code, [time] the time text as sent.
 */
data class OpeningHours(
    val day: Int,
    val time: String
)
