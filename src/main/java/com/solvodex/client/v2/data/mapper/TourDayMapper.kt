package com.solvodex.client.v2.data.mapper

import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.data.mapper.enum_.*
import com.solvodex.client.v2.data.models.dto.TourDayDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TourDayEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.TourDayRelation
import com.solvodex.client.v2.domain.model.TourDay

/**
 * The same four lookup maps go unchanged to every time slot. Null timeslots stay null.
 */
internal fun TourDayDto.toRelation(
    allTimelineTypes: Map<Int, TimelineTypeEntity>,
    allTransportTypes: Map<Int, TransportTypeEntity>,
    allActivities: Map<Int, ActivityRelation>,
    allCurrencies: Map<Int, CurrencyEntity>,
) = TourDayRelation(
    tourDay = toEntity(),
    tourTimeSlotRelations = timeslots?.map { timeslot ->
        timeslot.toRelation(allTimelineTypes, allTransportTypes, allActivities, allCurrencies)
    },
)

/**
 * The DTO's id becomes tourDayId, and the image is converted only when present.
 */
internal fun TourDayDto.toEntity() = TourDayEntity(
    tourDayId = id,
    daySpan = daySpan,
    sequence = sequence,
    title = title,
    subtitle = subtitle,
    description = description,
    footer = footer,
    imageEmbedded = image?.toEntity(),
    type = type,
    kmlFile = kmlFile
)

/**
 * fixedCoordinates and tourSelections are passed whole to every time slot, and each slot's own
 * conversion picks the entries that apply to it.
 */
internal fun TourDayRelation.toDomain(
    activities: Map<Int, ActivityRelation>,
    fixedCoordinates: Map<Int, Coordinates>,
    tourSelections: List<TourTimeSlotSelectionEntity>,
): TourDay {
    return TourDay(
        tourDayId = tourDay.tourDayId,
        daySpan = tourDay.daySpan,
        sequence = tourDay.sequence,
        title = tourDay.title,
        subtitle = tourDay.subtitle,
        description = tourDay.description,
        footer = tourDay.footer,
        imageEmbedded = tourDay.imageEmbedded?.toDomain(),
        type = tourDay.type?.toShowType(),
        kmlFile = tourDay.kmlFile,
        tourTimeSlots = tourTimeSlotRelations?.map { timeslot ->
            timeslot.toDomain(
                activities = activities,
                fixedCoordinates = fixedCoordinates,
                tourSelections = tourSelections,
            )
        }?.sortedBy { it.timeline.time }
    )
}
