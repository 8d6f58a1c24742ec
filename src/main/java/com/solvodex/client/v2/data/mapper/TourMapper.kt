/*
 * Builds the stored tour relation from a server tour DTO and from lookup maps of already-stored
 * types, activities, currencies and pre-trip items. It also turns a stored tour relation back into
 * the domain tour. On the way back, the caller's activity map and the user's time-slot selections
 * go down to each day, together with fallback coordinates computed once per tour. Date texts are
 * parsed only at that point: a start date that fails to parse throws, while optional dates simply
 * become null. Pre-trip items whose item is missing are logged and dropped rather than failing the
 * whole tour.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.AssignTo
import com.solvodex.client.logger.Logger
import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.data.mapper.date_time.toISODateTime
import com.solvodex.client.v2.data.mapper.enum_.toCurrencyEnum
import com.solvodex.client.v2.data.mapper.enum_.toLocationSharing
import com.solvodex.client.v2.data.models.dto.TourDto
import com.solvodex.client.v2.data.models.dto.TourPreTripItemDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TourDatesEntity
import com.solvodex.client.v2.data.models.entity.TourEntity
import com.solvodex.client.v2.data.models.entity.TourPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.TourPreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.TourRelation
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.model.TourDates
import com.solvodex.client.v2.domain.model.TourPreTripItem
import com.solvodex.client.v2.domain.model.enum_.LocationSharing

/**
 * Tag for the log entries written by the mappers in this file.
 */
private const val TAG = "TourMapper"

/**
 * Builds the stored relation of a tour from the lookup maps; days, slots and activities follow the
 * rules of their own mappers, and pre-trip items whose item is unknown are logged and skipped.
 */
internal fun TourDto.toRelation(
    version: Long,
    allTimelineTypes: Map<Int, TimelineTypeEntity>,
    allTransportTypes: Map<Int, TransportTypeEntity>,
    allActivities: Map<Int, ActivityRelation>,
    allCurrencies: Map<Int, CurrencyEntity>,
    allPreTripItemRelations: Map<Int, PreTripItemRelation>,
) = TourRelation(
    tour = toEntity(version),
    tourDayRelations = days?.map {
        // Each day receives the timeline, transport, activity and currency maps so its slots and
        // activities can attach stored rows; the pre-trip map is not passed down.
        it.toRelation(allTimelineTypes, allTransportTypes, allActivities, allCurrencies)
    },
    tourPreTripItemRelations = preTripItems?.mapNotNull { it.toRelation(id, allPreTripItemRelations) },
    tourParticipantRelations = tourParticipants?.map { it.toRelation() },
)

/**
 * The tour row holds only scalar fields and the cover image; days, pre-trip items and participants
 * are separate parts of the relation. Dates stay text here.
 */
internal fun TourDto.toEntity(version: Long) = TourEntity(
    tourId = id,
    version = version,
    name = name,
    description = description,
    startDate = startDate,
    startDatetime = startDatetime,
    endDate = endDate,
    dayCount = dayCount,
    displayCurrency = displayCurrency,
    branchioLink = branchioLink,
    cost = cost,
    coverImage = coverImage?.toEntity(),
    currencyId = currencyId,
    costPrefix = costPrefix,
    costUnit = costUnit,
    kmlFile = kmlFile,
    positionTrackStartDatetime = positionTrackStartDatetime,
    positionTrackEndDatetime = positionTrackEndDatetime,
    stub = stub,
    locationSharing = locationSharing,
)

/**
 * Returns null instead of throwing when the referenced pre-trip item is not in the map, so one
 * unknown item does not stop the whole tour from being stored. tourId is used only in the log
 * entry.
 */
internal fun TourPreTripItemDto.toRelation(
    tourId: Int,
    allPreTripItemRelations: Map<Int, PreTripItemRelation>,
): TourPreTripItemRelation? {
    val preTripItemRelation = allPreTripItemRelations[preTripItemId]
    if (preTripItemRelation == null) {
        // The error carries the tour id and the item id so the missing item can be traced; no
        // throwable is attached.
        Logger.log(
            Logger.Priority.ERROR, TAG, "PreTripItem not found", null, mapOf(
                "tour_id" to tourId.toString(),
                "pre_trip_item_id" to preTripItemId.toString(),
                "assign_to" to AssignTo.DET.tag,
            )
        )
        // The caller's mapNotNull drops this null, so the tour simply lacks this item.
        return null
    }
    // The link row keeps the sequence and the required and checked flags; the item itself comes
    // from the lookup map.
    return TourPreTripItemRelation(
        tourPreTripItem = toEntity(),
        preTripItemRelation = preTripItemRelation,
    )
}

/**
 * The link row stores only the pre-trip item's id; the item is joined back through
 * TourPreTripItemRelation.
 */
internal fun TourPreTripItemDto.toEntity() = TourPreTripItemEntity(
    tourPreTripItemId = id,
    preTripItemId = preTripItemId,
    sequence = sequence,
    isRequired = isRequired,
    isChecked = isChecked,
)

internal fun TourPreTripItemRelation.toDomain() = TourPreTripItem(
    tourPreTripItemId = tourPreTripItem.tourPreTripItemId,
    preTripItem = preTripItemRelation.toDomain(),
    sequence = tourPreTripItem.sequence,
    isRequired = tourPreTripItem.isRequired,
    isChecked = tourPreTripItem.isChecked,
)

/**
 * Inverse of the DTO mapping, for a domain item; only the nested pre-trip item's id is kept.
 */
internal fun TourPreTripItem.toEntity() = TourPreTripItemEntity(
    tourPreTripItemId = tourPreTripItemId,
    preTripItemId = preTripItem.preTripItemId,
    sequence = sequence,
    isRequired = isRequired,
    isChecked = isChecked,
)

/**
 * [userId] marks the user's own participant record; [selections] are the user's choices among
 * alternative activities. Days come in sequence order. A start date that is not ISO text throws
 * IllegalStateException; a tour without location sharing setting counts as DISABLED.
 */
internal fun TourRelation.toDomain(
    userId: Int,
    activities: Map<Int, ActivityRelation>,
    selections: List<TourTimeSlotSelectionEntity>,
): Tour {
    // Computed once, before the days are mapped, so every day sees the same fallback positions,
    // including those coming from activities in other days.
    val fixedCoordinates = getFixedCoordinates(activities)
    // Days and pre-trip items are sorted by sequence after mapping, and a null list stays null
    // rather than becoming empty. endDate and the tracking bounds become null when missing or not
    // ISO.
    return Tour(
        tourId = tour.tourId,
        version = tour.version,
        name = tour.name,
        description = tour.description,
        startDate = tour.startDate.parseDate(),
        startDatetime = tour.startTime.parseDate(),
        endDate = tour.endDate?.toISODateTime(),
        dayCount = tour.dayCount,
        displayCurrency = tour.displayCurrency.toCurrencyEnum(),
        branchioLink = tour.branchioLink,
        cost = tour.cost,
        coverImage = tour.coverImage?.toDomain(),
        costPrefix = tour.costPrefix,
        costUnit = tour.costUnit,
        kmlFile = tour.kmlFile,
        positionTrackStartDatetime = tour.positionTrackStartDatetime?.toISODateTime(),
        positionTrackEndDatetime = tour.positionTrackEndDatetime?.toISODateTime(),
        stub = tour.stub,
        locationSharing = tour.locationSharing?.toLocationSharing() ?: LocationSharing.DISABLED,
        tourDays = tourDayRelations
            ?.map { it.toDomain(activities, fixedCoordinates, selections) }
            ?.sortedBy { it.sequence },
        tourPreTripItems = tourPreTripItemRelations?.map { it.toDomain() }?.sortedBy { it.sequence },
        tourParticipants = tourParticipantRelations?.map { it.toDomain(userId) },
    )
}

/**
 * Nearby activities without a position of their own are shown at the position of the tour
 * activity that lists them.
 */
private fun TourRelation.getFixedCoordinates(
    activities: Map<Int, ActivityRelation>,
): Map<Int, Coordinates> {
    // Maps a nearby activity's id to the coordinates it borrows from a tour activity.
    val result = mutableMapOf<Int, Coordinates>()
    // Walks every activity of every time slot of every day; a null list counts as empty.
    tourDayRelations.orEmpty()
        .flatMap { it.tourTimeSlotRelations.orEmpty() }
        .flatMap { it.tourActivityRelations.orEmpty() }
        .forEach { relation ->
            val parent = relation.activityRelation.activity
            // A parent without coordinates has nothing to lend, so its nearby list is skipped.
            val coordinates = parent.coordinates() ?: return@forEach
            // nearby holds activity ids, which are resolved against the caller's activity map; ids
            // missing from that map are ignored.
            parent.nearby?.forEach { id ->
                val child = activities[id]?.activity
                // Only children without a position of their own get one, and the first parent met
                // in day, slot and activity order wins. If two activities list the same child, the
                // later one does not overwrite the earlier.
                if (child != null && child.coordinates() == null && id !in result) {
                    result[id] = coordinates
                }
            }
        }
    return result
}

/**
 * Builds the dates-only view of a tour. When no start date-time is stored, the start date's text
 * is parsed a second time, so both fields hold the same instant.
 */
internal fun TourDatesEntity.toDomain() = TourDates(
    tourId = tourId,
    locationSharing = locationSharing?.toLocationSharing() ?: LocationSharing.DISABLED,
    startDate = startDate.parseDate(),
    startDatetime = (startDatetime ?: startDate).parseDate(),
    endDate = endDate?.toISODateTime(),
    positionTrackStartDatetime = positionTrackStartDatetime?.toISODateTime(),
    positionTrackEndDatetime = positionTrackEndDatetime?.toISODateTime(),
)

/**
 * Turns a required date text into a DateTime. It throws IllegalStateException, with the text in
 * the message, when toISODateTime returns null.
 */
private fun String.parseDate() = checkNotNull(toISODateTime()) { "Not an ISO date: $this" }
