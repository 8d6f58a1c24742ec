/*
 * Converts itinerary data between three layers. A network DTO becomes a stored entity plus a
 * relation that links it to already-loaded regions, trip types, pre-trip items, activities and
 * currencies. A stored relation becomes the domain Itinerary. The caller must build the id-keyed
 * lookup maps first, because toRelation only resolves ids against them and never fetches anything.
 * Region and trip type ids that can't be resolved are logged and dropped, and the rest of the
 * itinerary is still mapped.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.AssignTo
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.mapper.date_time.toISODateTime
import com.solvodex.client.v2.data.mapper.enum_.toCurrencyEnum
import com.solvodex.client.v2.data.models.dto.ItineraryDto
import com.solvodex.client.v2.data.models.dto.ScheduleDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryEntity
import com.solvodex.client.v2.data.models.entity.ScheduleEmbedded
import com.solvodex.client.v2.data.models.entity.TripTypeEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryRelation
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.RegionRelation
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.Schedule
import org.joda.time.YearMonth

private const val TAG = "ItineraryMapper"

/**
 * Null child lists in the DTO stay null in the relation, while present lists lose only the entries
 * whose ids miss the maps. For example, regions [4, 9] with only 4 in allRegionRelations yields
 * one region and one error log. A currencyId with no entry leaves currency null and is not logged.
 */
fun ItineraryDto.toRelation(
    version: Long,
    allRegionRelations: Map<Int, RegionRelation>,
    allTripTypes: Map<Int, TripTypeEntity>,
    allPreTripItemRelations: Map<Int, PreTripItemRelation>,
    allActivities: Map<Int, ActivityRelation>,
    allCurrencies: Map<Int, CurrencyEntity>,
): ItineraryRelation {
    val itineraryEntity = toEntity(version)
    return ItineraryRelation(
        itinerary = itineraryEntity,
        currency = allCurrencies[currencyId],
        itineraryDayRelations = days?.map { it.toRelation(allActivities, allCurrencies) },
        itineraryImages = images?.map { it.toEntity() },
        itineraryPreTripItemRelations = preTripItems?.mapNotNull {
            // Each item's own toRelation logs and returns null when its pre-trip item is unknown,
            // so mapNotNull drops that item.
            it.toRelation(
                allPreTripItemRelations
            )
        },
        regionRelations = regions?.mapNotNull { regionId ->
            val regionRelation = allRegionRelations[regionId]
            if (regionRelation == null) {
                Logger.log(
                    Logger.Priority.ERROR, TAG, "Region not found", null, buildMap {
                        put("itinerary_id", id.toString())
                        put("region_id", regionId.toString())
                        // The assign_to entry is added only when the tag is non-null, so the log
                        // map holds either two or three entries.
                        AssignTo.DET.tag?.let { put("assign_to", it) }
                    }
                )
            }
            regionRelation
        },
        tripTypes = tripTypes?.mapNotNull { tripTypeId ->
            val tripType = allTripTypes[tripTypeId]
            if (tripType == null) {
                Logger.log(
                    Logger.Priority.ERROR, TAG, "TripType not found", null, buildMap {
                        put("itinerary_id", id.toString())
                        put("trip_type_id", tripTypeId.toString())
                        AssignTo.DET.tag?.let { put("assign_to", it) }
                    }
                )
            }
            tripType
        },
    )
}

fun ItineraryDto.toEntity(version: Long) = ItineraryEntity(
    itineraryId = id,
    version = version,
    name = name,
    sequence = sequence,

    description = description,
    highlights = highlights,
    notes = notes,
    packingTips = packingTips,

    coverImageEmbedded = coverImage?.toEntity(),
    routeMapImageEmbedded = routeMap?.toEntity(),

    branchioLink = branchioLink,

    cost = cost,
    currencyId = currencyId,
    costPrefix = costPrefix,
    costUnit = costUnit,
    bookingUrl = bookingUrl,
    catalogDisplayCurrency = catalogDisplayCurrency,
    ontripDisplayCurrency = ontripDisplayCurrency,
    scheduleEmbeddeds = null,

    months = months,
    customDayTitles = customDayTitles,
    durationDisplay = durationDisplay
)

fun ScheduleDto.toEntity() = ScheduleEmbedded(
    end = end,
    dates = dates,
    start = start,
    enabled = enabled
)

/**
 * Reverses toRelation for reading; isFavorite is not held in the relation and is false unless the
 * caller passes it.
 */
fun ItineraryRelation.toDomain(
    activities: Map<Int, ActivityRelation>,
    isFavorite: Boolean = false
) = Itinerary(
    itineraryId = itinerary.itineraryId,
    version = itinerary.version,
    name = itinerary.name,
    sequence = itinerary.sequence,

    description = itinerary.description,
    highlights = itinerary.highlights,
    notes = itinerary.notes,
    packingTips = itinerary.packingTips,

    coverImage = itinerary.coverImageEmbedded?.toDomain(),
    routeMapImage = itinerary.routeMapImageEmbedded?.toDomain(),

    branchioLink = itinerary.branchioLink,

    cost = itinerary.cost,
    currency = currency?.toDomain(),
    costPrefix = itinerary.costPrefix,
    costUnit = itinerary.costUnit,
    bookingUrl = itinerary.bookingUrl,
    catalogDisplayCurrency = itinerary.catalogDisplayCurrency?.toCurrencyEnum(),
    ontripDisplayCurrency = itinerary.ontripDisplayCurrency?.toCurrencyEnum(),
    schedules = itinerary.scheduleEmbeddeds?.map { it.toDomain() },

    itineraryDays = itineraryDayRelations?.map {
        // Each day receives the full activity map so it can resolve its activities, which the
        // relation itself does not hold.
        it.toDomain(activities = activities)
    },
    imageWrappers = itineraryImages?.map { it.toDomain() },
    itineraryPreTripItems = itineraryPreTripItemRelations?.map { it.toDomain() },
    regions = regionRelations?.map { it.toDomain() },
    tripTypes = tripTypes?.map { it.toDomain() },

    months = itinerary.months?.map { YearMonth(YearMonth.now().year, it) },
    customDayTitles = itinerary.customDayTitles ?: false,
    durationDisplay = itinerary.durationDisplay,
    isFavorite = isFavorite
)

fun ScheduleEmbedded.toDomain() = Schedule(
    end = end?.toISODateTime(),
    dates = dates?.mapNotNull { it.toISODateTime() },
    start = start?.toISODateTime(),
    enabled = enabled
)
