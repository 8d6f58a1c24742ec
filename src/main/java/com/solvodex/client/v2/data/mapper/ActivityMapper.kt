/*
 * Converts activities between their sync DTOs, Room entities and relations, and domain models.
 * Going from DTO to entity copies raw values and stamps the sync version. Going from entity to
 * domain parses the enums, sorts images and documents by sequence, resolves nearby ids against a
 * supplied map and turns the durations into DateTime values. Documents move in both directions as
 * relations that pair an activity document row with its on-trip document. Images, documents and
 * ratings travel beside the activity row, not inside it.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.data.mapper.enum_.toActivityType
import com.solvodex.client.v2.data.mapper.enum_.toEntryType
import com.solvodex.client.v2.data.mapper.enum_.toPaymentType
import com.solvodex.client.v2.data.mapper.enum_.toPriceLevel
import com.solvodex.client.v2.data.mapper.enum_.toPriceType
import com.solvodex.client.v2.data.models.dto.ActivityDocumentDto
import com.solvodex.client.v2.data.models.dto.ActivityDto
import com.solvodex.client.v2.data.models.dto.ActivityRatingDto
import com.solvodex.client.v2.data.models.dto.OpeningHourDto
import com.solvodex.client.v2.data.models.entity.ActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityRatingEntity
import com.solvodex.client.v2.data.models.entity.OpeningHoursEmbedded
import com.solvodex.client.v2.data.models.entity.relation.ActivityDocumentRelation
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.domain.model.Activity
import com.solvodex.client.v2.domain.model.ActivityDocument
import com.solvodex.client.v2.domain.model.ActivityRating
import com.solvodex.client.v2.domain.model.OpeningHours
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Each document carries its on-trip document, which is stored with the activity's version.
 */
internal fun ActivityDto.toRelation(version: Long) = ActivityRelation(
    activity = toEntity(version),
    activityImages = images?.map { it.toEntity() },
    documentRelations = documents?.map { it.toRelation(version) },
    ratings = rating?.map { it.toEntity() }
)

/**
 * Only the activity's own columns go here. The currency column takes currencyId, and opening hours
 * become embedded rows.
 */
internal fun ActivityDto.toEntity(version: Long) = ActivityEntity(
    activityId = id,
    version = version,
    type = type,
    name = name,
    description = description,
    previewText = previewText,
    country = country,
    website = website,
    address = address,
    email = email,
    phone = phone,
    latitude = latitude,
    longitude = longitude,
    minDuration = minDuration,
    maxDuration = maxDuration,
    googlePlaceId = googlePlaceId,
    paymentType = paymentType,
    priceType = priceType,
    priceLevel = priceLevel,
    costMin = costMin,
    costMax = costMax,
    currency = currencyId,
    costPrefix = costPrefix,
    costUnit = costUnit,
    openingHours = openingHours?.map { it.toEntity() },
    timezone = timezone,
    nearby = nearby
)

/**
 * Day and time are copied as they are, with no parsing.
 */
internal fun OpeningHourDto.toEntity() = OpeningHoursEmbedded(
    day = day,
    time = time
)

/**
 * Mirrors OpeningHourDto.toEntity, so opening hours keep the same values from DTO to domain.
 */
internal fun OpeningHoursEmbedded.toDomain() = OpeningHours(
    day = day,
    time = time
)

internal fun ActivityDocumentDto.toRelation(version: Long) = ActivityDocumentRelation(
    activityDocument = ActivityDocumentEntity(
        activityDocumentId = activityDocumentId,
        ontripDocumentId = document?.id,
        sequence = sequence
    ),
    ontripDocument = document?.toEntity(version)
)

/**
 * A document row whose on-trip document is missing has nothing to show and gives null.
 */
internal fun ActivityDocumentRelation.toDomain(): ActivityDocument? = ontripDocument?.let {
    // The sequence is copied so that the activity's document list can be sorted by it.
    ActivityDocument(
        activityDocumentId = activityDocument.activityDocumentId,
        sequence = activityDocument.sequence,
        ontripDocument = it.toDomain()
    )
}

internal fun ActivityRatingDto.toEntity() = ActivityRatingEntity(
    activityRatingId = activityRatingId,
    includeInAggregate = includeInAggregate,
    pctsInsteadOfCounts = pctsInsteadOfCounts,
    reviewCount1Star = reviewCount1Star,
    reviewCount2Star = reviewCount2Star,
    reviewCount3Star = reviewCount3Star,
    reviewCount4Star = reviewCount4Star,
    reviewCount5Star = reviewCount5Star,
    reviewCount = reviewCount,
    reviewSourceName = reviewSourceName,
    reviewSourceUrl = reviewSourceUrl,
    starRating = starRating,
    dateLastUpdated = dateLastUpdated,
    entryType = entryType
)

/**
 * entryType is parsed through toEntryType here. dateLastUpdated is not passed into the domain
 * model.
 */
internal fun ActivityRatingEntity.toDomain() = ActivityRating(
    activityRatingId = activityRatingId,
    includeInAggregate = includeInAggregate,
    pctsInsteadOfCounts = pctsInsteadOfCounts,
    reviewCount1Star = reviewCount1Star,
    reviewCount2Star = reviewCount2Star,
    reviewCount3Star = reviewCount3Star,
    reviewCount4Star = reviewCount4Star,
    reviewCount5Star = reviewCount5Star,
    reviewCount = reviewCount,
    reviewSourceName = reviewSourceName,
    reviewSourceUrl = reviewSourceUrl,
    starRating = starRating,
    entryType = entryType.toEntryType()
)

/**
 * [fixedCoordinates], when given, replace the activity's own position. Nearby activities are
 * looked up in [activities] (unknown ids are skipped) and mapped without their own nearby lists,
 * so activities that list each other do not recurse. The relation holds no currency row, so the
 * activity's currency stays null; prices in a tour or itinerary carry their own currency. The
 * durations are seconds, given as a time of day from midnight UTC.
 */
internal fun ActivityRelation.toDomain(
    activities: Map<Int, ActivityRelation>,
    fixedCoordinates: Coordinates?
): Activity = Activity(
    activityId = activity.activityId,
    version = activity.version,
    type = activity.type.toActivityType(),
    name = activity.name,
    description = activity.description,
    previewText = activity.previewText,
    country = activity.country,
    website = activity.website,
    address = activity.address,
    email = activity.email,
    phone = activity.phone,
    coordinates = fixedCoordinates ?: activity.coordinates(),
    minDuration = activity.minDuration?.toDuration(),
    maxDuration = activity.maxDuration?.toDuration(),
    googlePlaceId = activity.googlePlaceId,
    paymentType = activity.paymentType?.toPaymentType(),
    priceType = activity.priceType?.toPriceType(),
    priceLevel = activity.priceLevel?.toPriceLevel(),
    costMin = activity.costMin,
    costMax = activity.costMax,
    currency = null,
    costPrefix = activity.costPrefix,
    costUnit = activity.costUnit,
    openingHours = activity.openingHours?.map { it.toDomain() },
    timezone = activity.timezone,
    images = activityImages?.map { it.toDomain() }?.sortedBy { it.sequence },
    documents = documentRelations?.mapNotNull { it.toDomain() }?.sortedBy { it.sequence },
    ratings = ratings?.map { it.toDomain() },
    nearby = activity.nearby?.mapNotNull { id ->
        activities[id]?.toDomain(emptyMap(), null)
    }
)

/**
 * Both latitude and longitude are needed for a position.
 */
internal fun ActivityEntity.coordinates(): Coordinates? {
    // Returns null as soon as either value is missing, so one value alone never produces a
    // position.
    val lat = latitude ?: return null
    val lng = longitude ?: return null
    return Coordinates(latitude = lat, longitude = lng)
}

/**
 * Multiplying seconds by 1000 gives epoch milliseconds, and toLong truncates any fraction. For
 * example, 5400.0 becomes 5,400,000 ms, which reads as 01:30 UTC, and 90.5 becomes 90,500 ms.
 */
private fun Double.toDuration() = DateTime((this * 1000).toLong(), DateTimeZone.UTC)
