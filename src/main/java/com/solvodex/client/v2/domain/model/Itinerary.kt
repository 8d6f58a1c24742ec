/*
 * Holds an itinerary's content, pricing and schedule data and derives display values from it. Day
 * counts and calendar-day ranges come from itineraryDays, where each entry can cover several
 * calendar days through daySpan.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.ItineraryDay
import com.solvodex.client.v2.domain.model.enum_.CurrencyEnum
import org.joda.time.YearMonth

data class Itinerary(
    val itineraryId: Int,
    val version: Long,
    val name: String,
    val sequence: Int,
    val description: String?,
    val highlights: String?,
    val notes: String?,
    val packingTips: String?,
    val coverImage: Image?,
    val routeMapImage: Image?,
    val branchioLink: String?,
    val cost: Double?,
    val currency: Currency?,
    val costPrefix: String?,
    val costUnit: String?,
    val bookingUrl: String?,
    val catalogDisplayCurrency: CurrencyEnum?,
    val ontripDisplayCurrency: CurrencyEnum?,
    val schedules: List<Schedule>?,
    val itineraryDays: List<ItineraryDay>?,
    val imageWrappers: List<ImageWrapper>?,
    val itineraryPreTripItems: List<ItineraryPreTripItem>?,
    val regions: List<Region>?,
    val tripTypes: List<TripType>?,
    val months: List<YearMonth>?,
    val customDayTitles: Boolean,
    val durationDisplay: String?,
    val isFavorite: Boolean
) {
    /**
     * Counts day entries, while durationDays sums their spans; a null list gives 0 for both.
     */
    val daysCount: Int
        get() = itineraryDays?.size ?: 0

    val durationDays: Int
        get() {
            var result = 0
            itineraryDays?.forEach {
                result += it.daySpan
            }

            return result
        }

    /**
     * Falls back to highlights when description is null or empty.
     */
    val previewText: String?
        get() = if (description.isNullOrEmpty()) highlights else description

    val shareText: String?
        get() {
            return bookingUrl
        }

    // First and last calendar day (1-based) covered by the given day; the last is null for a single day.
    fun getDaysRange(dayIndex: Int): Pair<Int, Int?> {
        // Sorting by sequence makes dayIndex follow itinerary order rather than list order.
        val itineraryDays = itineraryDays?.sortedBy { it.sequence }

        if (itineraryDays.isNullOrEmpty()) {
            return Pair(0, null)
        }

        var from = 0
        var to = 0

        // Example with spans 2, 1, 3 and dayIndex 2: ranges are 1..2, then 3..3, then 4..6, giving
        // (4, 6). dayIndex must be within the list.
        for (k in 0..dayIndex) {
            val daySpan = itineraryDays[k].daySpan
            from = to + 1
            to += daySpan
        }

        return Pair(from, if (from != to) to else null)
    }

    /**
     * Prefers coverImage; otherwise the image of the lowest-sequence wrapper, or null.
     */
    val coverImageOrFirst: Image?
        get() = coverImage ?: imageWrappers?.sortedBy { it.sequence }?.firstOrNull()?.image
}
