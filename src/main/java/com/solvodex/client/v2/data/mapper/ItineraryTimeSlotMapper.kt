package com.solvodex.client.v2.data.mapper

import com.solvodex.client.AssignTo
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.mapper.enum_.toOrder
import com.solvodex.client.v2.data.mapper.enum_.toShowType
import com.solvodex.client.v2.data.models.dto.ItineraryTimeSlotDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryTimeSlotRelation
import com.solvodex.client.v2.domain.model.ItineraryTimeSlot

/**
 * Tag attached to the error log written when an activity id cannot be resolved.
 */
private const val TAG = "ItineraryTimeSlotMapper"

fun ItineraryTimeSlotDto.toRelation(
    allActivities: Map<Int, ActivityRelation>,
    allCurrencies: Map<Int, CurrencyEntity>
): ItineraryTimeSlotRelation {
    val timeSlotEntity = this.toEntity()
    // A null activity list stays null rather than becoming empty. For example, activity ids [3, 7]
    // with only 3 in allActivities gives a one-element list and one logged error.
    val activityRelations = activities?.mapNotNull { itineraryActivityDto ->
        val activityRelation = allActivities[itineraryActivityDto.activityId]

        if (activityRelation != null) {
            itineraryActivityDto.toRelation(activityRelation, allCurrencies)
        } else {
            Logger.log(
                Logger.Priority.ERROR, TAG, "Activity not found", metadata = mapOf(
                    "itinerary_time_slot_id" to id.toString(),
                    "activity_id" to itineraryActivityDto.activityId.toString(),
                    "assign_to" to AssignTo.DET.tag,
                )
            )
            // Returning null makes mapNotNull skip this activity, so one bad id does not abort the
            // whole time slot.
            null
        }
    }

    return ItineraryTimeSlotRelation(
        itineraryTimeSlot = timeSlotEntity,
        itineraryActivityRelations = activityRelations
    )
}

fun ItineraryTimeSlotDto.toEntity(): ItineraryTimeSlotEntity {
    return ItineraryTimeSlotEntity(
        itineraryTimeSlotId = id,
        type = type,
        time = time,
        title = title,
        subtitle = subtitle,
        description = description,
        footer = footer,
        imageEmbedded = image?.toEntity(),
        timelineType = timelineType,
        nextTransport = nextTransport,
        transportText = transportText,
        orderBy = orderBy
    )
}

/**
 * Type is always converted, while orderBy, image and the activity relations keep null as null.
 * Each activity relation is resolved through the supplied activities map.
 */
fun ItineraryTimeSlotRelation.toDomain(activities: Map<Int, ActivityRelation>): ItineraryTimeSlot {
    return ItineraryTimeSlot(
        itineraryTimeSlotId = itineraryTimeSlot.itineraryTimeSlotId,
        type = itineraryTimeSlot.type.toShowType(),
        time = itineraryTimeSlot.time,
        title = itineraryTimeSlot.title,
        subtitle = itineraryTimeSlot.subtitle,
        description = itineraryTimeSlot.description,
        footer = itineraryTimeSlot.footer,
        image = itineraryTimeSlot.imageEmbedded?.toDomain(),
        timelineType = itineraryTimeSlot.timelineType,
        nextTransport = itineraryTimeSlot.nextTransport,
        transportText = itineraryTimeSlot.transportText,
        orderBy = itineraryTimeSlot.orderBy?.toOrder(),
        itineraryActivities = itineraryActivityRelations?.map { it.toDomain(activities) }
    )
}
