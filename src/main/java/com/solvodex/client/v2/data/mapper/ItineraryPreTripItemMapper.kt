/*
 * Maps the links between an itinerary and its pre-trip items. A DTO is paired with its
 * already-loaded pre-trip item to form a relation, and a relation becomes the domain model. The
 * pre-trip item is looked up only in the supplied map.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.AssignTo
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.models.dto.ItineraryPreTripItemDto
import com.solvodex.client.v2.data.models.entity.ItineraryPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.relation.ItineraryPreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.domain.model.ItineraryPreTripItem

private const val TAG = "ItineraryPreTripItemMapper"

fun ItineraryPreTripItemDto.toRelation(
    allPreTripItemRelations: Map<Int, PreTripItemRelation>,
): ItineraryPreTripItemRelation? {
    // A null preTripItemId matches no key, so it takes the not-found branch and is logged as -1.
    val preTripItemRelation = allPreTripItemRelations[preTripItemId]
    return if (preTripItemRelation != null) ItineraryPreTripItemRelation(
        itineraryPreTripItem = toEntity(),
        preTripItemRelation = preTripItemRelation
    ) else {
        Logger.log(
            Logger.Priority.ERROR, TAG, "PreTripItem not found", null, buildMap {
                put("pre_trip_item_id", (preTripItemId ?: -1).toString())
                AssignTo.DET.tag?.let { put("assign_to", it) }
            }
        )
        // Returning null lets ItineraryDto.toRelation drop the link with mapNotNull, so no link is
        // stored without its pre-trip item.
        null
    }
}

fun ItineraryPreTripItemDto.toEntity() = ItineraryPreTripItemEntity(
    preTripItemId = preTripItemId,
    isRequired = isRequired,
    sequence = sequence
)

fun ItineraryPreTripItemRelation.toDomain() = ItineraryPreTripItem(
    itineraryPreTripItemId = itineraryPreTripItem.itineraryPreTripItemId!!,
    preTripItem = preTripItemRelation?.toDomain(),
    isRequired = itineraryPreTripItem.isRequired,
    sequence = itineraryPreTripItem.sequence
)
