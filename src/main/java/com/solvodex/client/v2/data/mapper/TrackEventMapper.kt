/*
 * Converts analytics track events between the domain model and the DTO in both directions. The
 * event enum goes to and from an Int, and the timestamp goes to a string and is parsed back with
 * toISODateTime. All other fields are copied unchanged.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.date_time.toISODateTime
import com.solvodex.client.v2.data.mapper.enum_.mapToInt
import com.solvodex.client.v2.data.mapper.enum_.toEventEnum
import com.solvodex.client.v2.data.models.dto.TrackEventDto
import com.solvodex.client.v2.domain.model.TrackEvent

internal fun TrackEvent.toDto() = TrackEventDto(
    event = event.mapToInt(),
    screen = screen,
    previousScreen = previousScreen,
    ts = ts?.toString(),
    tourId = tourId,
    itineraryGroupId = itineraryGroupId,
    tripFlowId = tripFlowId,
    userTripFlowId = userTripFlowId,
    url = url
)

/**
 * A null ts stays null and is not parsed.
 */
internal fun TrackEventDto.toDomain() = TrackEvent(
    event = event.toEventEnum(),
    screen = screen,
    previousScreen = previousScreen,
    ts = ts?.toISODateTime(),
    tourId = tourId,
    itineraryGroupId = itineraryGroupId,
    tripFlowId = tripFlowId,
    userTripFlowId = userTripFlowId,
    url = url
)
