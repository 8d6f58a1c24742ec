package com.solvodex.client.v2.data.mapper

import com.solvodex.client.AssignTo
import com.solvodex.client.logger.Logger
import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.data.mapper.date_time.toTourTimeSlotTime
import com.solvodex.client.v2.data.mapper.enum_.toOrder
import com.solvodex.client.v2.data.mapper.enum_.toShowType
import com.solvodex.client.v2.data.models.dto.TourTimeSlotDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.TourTimeSlotRelation
import com.solvodex.client.v2.domain.model.TourTimeSlot

/**
 * Log tag for the error raised when an activity can't be found.
 */
private const val TAG = "TourTimeSlotMapper"

/**
 * A lookup on a missing key gives null, so an unknown timeline or transport id leaves that field
 * null instead of failing. A null activities list stays null instead of becoming empty. For
 * example, if the DTO lists activity ids 5 and 9 but only 5 is in allActivities, the result holds
 * one activity and one error is logged.
 */
internal fun TourTimeSlotDto.toRelation(
    allTimelineTypes: Map<Int, TimelineTypeEntity>,
    allTransportTypes: Map<Int, TransportTypeEntity>,
    allActivities: Map<Int, ActivityRelation>,
    allCurrencies: Map<Int, CurrencyEntity>
) = TourTimeSlotRelation(
    tourTimeSlot = toEntity(),
    timelineType = allTimelineTypes[timelineTypeId],
    transportType = allTransportTypes[nextTransportTypeId],
    tourActivityRelations = activities?.mapNotNull { activity ->
        allActivities[activity.activityId]
            ?.let { activity.toRelation(it, allTransportTypes, allCurrencies) }
            ?: run {
                // Activities missing from the lookup are logged and skipped
                Logger.log(
                    priority = Logger.Priority.ERROR,
                    tag = TAG,
                    message = "Activity not found",
                    metadata = buildMap {
                        // The ids are turned into strings because the metadata map holds string
                        // values.
                        put("tour_time_slot_id", id.toString())
                        put("tour_activity_id", activity.tourActivityId.toString())
                        put("activity_id", activity.activityId.toString())
                        // The assign_to entry is added only when the tag is non-null.
                        AssignTo.DET.tag?.let { put("assign_to", it) }
                    }
                )
                // Returning null makes mapNotNull leave this activity out of the relation.
                null
            }
    }
)

/**
 * The DTO's nextTransportTypeId keeps its name in the entity; the image is converted only when
 * present.
 */
internal fun TourTimeSlotDto.toEntity() = TourTimeSlotEntity(
    tourTimeSlotId = id,
    type = type,
    time = time,
    title = title,
    transportPerActivity = transportPerActivity,
    subtitle = subtitle,
    description = description,
    footer = footer,
    imageEmbedded = image?.toEntity(),
    timelineTypeId = timelineTypeId,
    nextTransportTypeId = nextTransportTypeId,
    transportText = transportText,
    orderBy = orderBy,
    showTransport = showTransport
)

internal fun TourTimeSlotRelation.toDomain(
    activities: Map<Int, ActivityRelation>,
    fixedCoordinates: Map<Int, Coordinates?>,
    tourSelections: List<TourTimeSlotSelectionEntity>
) = TourTimeSlot(
    tourTimeSlotId = tourTimeSlot.tourTimeSlotId,
    type = tourTimeSlot.type.toShowType(),
    title = tourTimeSlot.title,
    transportPerActivity = tourTimeSlot.transportPerActivity,
    subtitle = tourTimeSlot.subtitle,
    description = tourTimeSlot.description,
    footer = tourTimeSlot.footer,
    image = tourTimeSlot.imageEmbedded?.toDomain(),
    nextTransportType = transportType?.toDomain(),
    transportText = tourTimeSlot.transportText,
    order = tourTimeSlot.orderBy?.toOrder(),
    showTransport = tourTimeSlot.showTransport,
    activities = tourActivityRelations?.map { tourActivityRelation ->
        val selection = tourSelections.firstOrNull { it.timeSlotId == tourTimeSlot.tourTimeSlotId }
        // The selection is looked up by slot, not by activity, so every activity in the slot
        // compares against the same one; with no selection isSelected stays null rather than false.
        tourActivityRelation.let {
            // Coordinates are keyed by activityId, while selection is matched by tourActivityId.
            // For example, if the selection's tourActivityId is 12, activities with tourActivityId
            // 12 and 13 get true and false.
            it.toDomain(
                activities = activities,
                fixedCoordinates = fixedCoordinates[it.tourActivity.activityId],
                isSelected = selection?.let { selected -> selected.tourActivityId == it.tourActivity.tourActivityId }
            )
        }
    },
    timeline = TourTimeSlot.Timeline(timelineType?.toDomain(), tourTimeSlot.time.toTourTimeSlotTime()!!)
)
