package com.solvodex.client.v2.data.mapper

import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.data.mapper.enum_.*
import com.solvodex.client.v2.data.models.dto.TourActivityDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.TourActivityEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.TourActivityRelation
import com.solvodex.client.v2.domain.model.TourActivity

/**
 * The transport type and currency are found by id in the caller's maps. An id with no entry gives
 * a null reference, but the entity built by toEntity still keeps the raw id.
 */
internal fun TourActivityDto.toRelation(
    activity: ActivityRelation,
    allTransportTypes: Map<Int, TransportTypeEntity>,
    allCurrencies: Map<Int, CurrencyEntity>,
) = TourActivityRelation(
    tourActivity = toEntity(),
    activityRelation = activity,
    nextTransportType = allTransportTypes[nextTransportId],
    currency = allCurrencies[currencyId],
    documents = documents?.map { it.toTourActivityDocumentEntity() },
)

internal fun TourActivityDto.toEntity() = TourActivityEntity(
    tourActivityId = tourActivityId,
    activityId = activityId,
    sequence = sequence,
    isSelected = isSelected,
    nextTransportId = nextTransportId,
    paymentType = paymentType,
    priceType = priceType,
    priceLevel = priceLevel,
    costMin = costMin,
    costMax = costMax,
    currencyId = currencyId,
    costPrefix = costPrefix,
    costUnit = costUnit,
    bookingState = bookingState,
    confirmation = confirmation,
    transportText = transportText,
    ontripDocumentsType = ontripDocumentsType,
    displayOnMap = displayOnMap,
)

/**
 * A non-null isSelected argument overrides the stored flag. For example, passing false for a
 * stored true yields false, while passing null keeps the stored value. The activities map and
 * fixedCoordinates are only passed through to the nested activity conversion.
 */
internal fun TourActivityRelation.toDomain(
    activities: Map<Int, ActivityRelation>,
    fixedCoordinates: Coordinates?,
    isSelected: Boolean?,
) = TourActivity(
    tourActivityId = tourActivity.tourActivityId,
    activity = activityRelation.toDomain(activities, fixedCoordinates),
    sequence = tourActivity.sequence,
    isSelected = isSelected ?: tourActivity.isSelected,
    nextTransportType = nextTransportType?.toDomain(),
    paymentType = tourActivity.paymentType.toPaymentType(),
    priceType = tourActivity.priceType.toPriceType(),
    priceLevel = tourActivity.priceLevel?.toPriceLevel(),
    costMin = tourActivity.costMin,
    costMax = tourActivity.costMax,
    currency = currency?.toDomain(),
    costPrefix = tourActivity.costPrefix,
    costUnit = tourActivity.costUnit,
    bookingState = tourActivity.bookingState?.toBookingState(),
    confirmation = tourActivity.confirmation,
    transportText = tourActivity.transportText,
    ontripDocumentsType = tourActivity.ontripDocumentsType.toOnTripDocumentsType(),
    tourActivityDocuments = documents?.map { it.toActivityDocument() },
    displayOnMap = tourActivity.displayOnMap ?: true,
)

/**
 * The reverse conversion keeps only ids for the activity, transport type and currency, and turns
 * the enums back into integer codes. The documents are not part of the entity, so they are not
 * carried here.
 */
internal fun TourActivity.toEntity() = TourActivityEntity(
    tourActivityId = tourActivityId,
    activityId = activity.activityId,
    sequence = sequence,
    isSelected = isSelected,
    nextTransportId = nextTransportType?.transportTypeId,
    paymentType = paymentType.toInt(),
    priceType = priceType.toInt(),
    priceLevel = priceLevel?.toInt(),
    costMin = costMin,
    costMax = costMax,
    currencyId = currency?.currencyId,
    costPrefix = costPrefix,
    costUnit = costUnit,
    bookingState = bookingState?.toInt(),
    confirmation = confirmation,
    transportText = transportText,
    ontripDocumentsType = ontripDocumentsType.toInt(),
    displayOnMap = displayOnMap,
)
