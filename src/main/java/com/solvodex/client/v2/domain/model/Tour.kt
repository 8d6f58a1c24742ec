package com.solvodex.client.v2.domain.model

import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.domain.model.enum_.CurrencyEnum
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import org.joda.time.DateTime

/**
 * A tour the user takes part in; [tourDays] are in sequence order and a day may span several
 * calendar days.
 */
data class Tour(
    val tourId: Int,
    val version: Long,
    val name: String,
    val description: String?,
    override val startDate: DateTime,
    override val startDatetime: DateTime,
    override val endDate: DateTime?,
    val dayCount: Int,
    val displayCurrency: CurrencyEnum,
    val branchioLink: String?,
    val cost: Double?,
    val coverImage: Image?,
    val costPrefix: String?,
    val costUnit: String?,
    val kmlFile: String?,
    override val positionTrackStartDatetime: DateTime?,
    override val positionTrackEndDatetime: DateTime?,
    val stub: Boolean,
    val locationSharing: LocationSharing,
    val tourDays: List<TourDay>?,
    val tourPreTripItems: List<TourPreTripItem>?,
    val tourParticipants: List<TourParticipant>?
) : Dates {

    /**
     * A slot of a day together with one of its activities.
     */
    data class ActivitySlot(
        val slot: TourTimeSlot,
        val activity: TourActivity
    )

    val hasPreTripItems: Boolean
        get() = !tourPreTripItems.isNullOrEmpty()

    /**
     * The types of the pre-trip items, each once, in the order of the items' sequence.
     */
    val preTripItemTypes: List<PreTripItemType>
        get() = tourPreTripItems.orEmpty()
            .sortedBy { it.sequence }
            .map { it.preTripItem.preTripItemType }
            .distinctBy { it.preTripItemTypeId }

    /**
     * The positions of every located activity of the tour, or null when there is none.
     */
    val bounds: List<Coordinates>?
        get() = tourDays.orEmpty()
            .flatMap { day -> day.tourTimeSlots.orEmpty() }
            .flatMap { slot -> slot.activities.orEmpty() }
            .mapNotNull { it.coordinates }
            .takeIf { it.isNotEmpty() }

    /**
     * Guides with an empty or missing phone are left out.
     */
    val guidesWithPhones: List<TourParticipantUser>
        get() = tourParticipants.orEmpty()
            .filter { it.isGuide && !it.tourParticipantUser.phone.isNullOrEmpty() }
            .map { it.tourParticipantUser }

    /**
     * The 1-based number of the tour day (not calendar day) that [now] falls on: 1 before the
     * tour starts, the last day after it ends.
     */
    fun getCurrentDayNumber(now: DateTime): Int {
        val days = tourDays.orEmpty()
        // A tour without days is always on day 1.
        if (days.isEmpty()) return 1
        val today = now.withTimeAtStartOfDay()
        days.indices.forEach { index ->
            val (from, to) = getDatesRange(index)
            // A day lasts until its last date. A single-date day has no second date, so its first
            // is used. Any time before the start matches index 0 and gives 1.
            if (!today.isAfter(to ?: from)) {
                return index + 1
            }
        }
        // Past the last day, the last day number is kept. With spans 2 and 1 from June 1, June 2
        // gives 1, June 3 gives 2 and June 10 gives 2.
        return days.size
    }

    /**
     * The first and the last calendar date of the tour day at [dayIndex]; the last is null for a
     * day spanning a single date. For spans 1 and 3 from June 1, index 1 gives (June 2, June 4).
     */
    fun getDatesRange(dayIndex: Int): Pair<DateTime, DateTime?> {
        val days = tourDays.orEmpty()
        val first = startDate.withTimeAtStartOfDay()
        // A span of 0 or less still takes one date here, so later days never overlap earlier ones.
        val offset = days.take(dayIndex).sumOf { it.daySpan.coerceAtLeast(1) }
        val from = first.plusDays(offset)
        // An index past the list counts as one date, so the ranges continue after the last day.
        val span = days.getOrNull(dayIndex)?.daySpan ?: 1
        return Pair(from, if (span > 1) from.plusDays(span - 1) else null)
    }

    /**
     * Finds the slot of the day [tourDayId] holding the activity with the id [itemId]; ids of
     * another kind than a tour activity id find nothing.
     */
    fun getTimeSlotByActivityId(tourDayId: Int, itemId: Any): ActivitySlot? {
        // Ids of other item kinds may be passed; only an Int can match a tour activity.
        if (itemId !is Int) return null
        // An unknown day id or missing days give null.
        val day = tourDays?.firstOrNull { it.tourDayId == tourDayId } ?: return null
        day.tourTimeSlots?.forEach { slot ->
            slot.activities?.firstOrNull { it.tourActivityId == itemId }?.let {
                // The first slot in list order that holds the activity wins.
                return ActivitySlot(slot, it)
            }
        }
        return null
    }
}
