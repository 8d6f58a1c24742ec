package com.solvodex.client.v2.domain.model

import org.joda.time.DateTime

/**
 * The time frame of a tour and of its location tracking.
 */
interface Dates {
    val startDate: DateTime
    val startDatetime: DateTime
    val endDate: DateTime?
    val positionTrackStartDatetime: DateTime?
    val positionTrackEndDatetime: DateTime?

    /**
     * Started and not yet over; a tour without an end date stays active once started. The end
     * date is a day, so the tour lasts until that day is over.
     */
    val isActive: Boolean
        get() {
            val now = DateTime.now()
            // With an end date of June 3, the tour is active until June 4 00:00. A start equal to
            // now counts as started.
            return !startDatetime.isAfter(now) && endDate?.let { now.isBefore(it.plusDays(1).withTimeAtStartOfDay()) } != false
        }

    /**
     * The start lies ahead.
     */
    val isUpComing: Boolean
        get() = startDatetime.isAfterNow

    /**
     * The user's position is reported while now lies in the tracking window; a missing bound
     * falls back to the tour's start or to the end of its last day.
     */
    val isNeedToMonitorLocation: Boolean
        get() {
            val now = DateTime.now()
            val from = positionTrackStartDatetime ?: startDatetime
            val to = positionTrackEndDatetime ?: endDate?.plusDays(1)?.withTimeAtStartOfDay()
            // With no tracking bounds, a start of June 1 10:00 and an end of June 3, positions are
            // reported until June 4 00:00. Without any end, reporting never stops.
            return !from.isAfter(now) && (to == null || now.isBefore(to))
        }
}
