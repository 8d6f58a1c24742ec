package com.solvodex.client.v2.domain.model

import org.joda.time.DateTime
import org.joda.time.Hours

/**
 * hoursBetween counts whole hours only, so 59 minutes gives 0; a future timestamp gives a negative
 * count and is never outdated.
 */
data class UserLatestPosition(
        val timestamp: DateTime?,
        val latitude: Double,
        val longitude: Double
) {
    // A position without a timestamp or at least an hour old counts as outdated.
    val isOutdated: Boolean
        get() = timestamp == null || Hours.hoursBetween(timestamp, DateTime.now()).hours >= 1
}
