package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.entity.TourDatesEntity
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The stored dates of a tour decide whether it is active and whether the user's position is
 * reported (the location job filters on both).
 */
class TourDatesMappingTest {

    /**
     * Dates are relative to today, so the test holds on any day it runs.
     */
    private val today = DateTime.now().withTimeAtStartOfDay()

    /**
     * locationSharing is null in every case and maps to DISABLED.
     */
    private fun dates(
        start: DateTime,
        end: DateTime?,
        trackStart: DateTime? = null,
        trackEnd: DateTime? = null,
    ) = TourDatesEntity(
        tourId = 1,
        locationSharing = null,
        startDate = start.toLocalDate().toString(),
        startDatetime = start.toString(),
        endDate = end?.toLocalDate()?.toString(),
        positionTrackStartDatetime = trackStart?.toString(),
        positionTrackEndDatetime = trackEnd?.toString(),
    ).toDomain()

    @Test
    fun activeUntilTheEndDayIsOverAndTrackedWithinTheTrackingWindow() {
        // The tour ends today: still active, and tracked until the end of the day
        val endingToday = dates(today.minusDays(2), today)
        assertEquals(LocationSharing.DISABLED, endingToday.locationSharing)
        assertTrue(endingToday.isActive)
        // Position is reported until the end day is over, not just until its start.
        assertTrue(endingToday.isNeedToMonitorLocation)
        assertFalse(endingToday.isUpComing)

        // Ended yesterday, so the tour is neither active nor tracked.
        val over = dates(today.minusDays(5), today.minusDays(1))
        assertFalse(over.isActive)
        assertFalse(over.isNeedToMonitorLocation)

        // An explicit tracking window wins over the tour's dates
        val trackingEnded = dates(today.minusDays(2), today.plusDays(2), trackEnd = DateTime.now().minusHours(1))
        assertTrue(trackingEnded.isActive)
        assertFalse(trackingEnded.isNeedToMonitorLocation)
        // A tracking start an hour ago starts reporting a day before the tour begins.
        assertTrue(dates(today.plusDays(1), null, trackStart = DateTime.now().minusHours(1)).isNeedToMonitorLocation)

        // A start three days ahead is upcoming only: not active and not tracked.
        val upcoming = dates(today.plusDays(3), null)
        assertTrue(upcoming.isUpComing)
        assertFalse(upcoming.isActive)
        assertFalse(upcoming.isNeedToMonitorLocation)
    }
}
