/*
 * Maps trip types, transport types and timeline types from server DTOs to stored rows, and back to
 * domain models. Each DTO mapping takes the sync version from the caller. Images and icons are
 * stored as embedded prefix and suffix columns, and only the transport source is decoded, by
 * toSource, on the way to the domain.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.toSource
import com.solvodex.client.v2.data.models.dto.TimelineTypeDto
import com.solvodex.client.v2.data.models.dto.TransportTypeDto
import com.solvodex.client.v2.data.models.dto.TripTypeDto
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.TripTypeEntity
import com.solvodex.client.v2.domain.model.TimelineType
import com.solvodex.client.v2.domain.model.TransportType
import com.solvodex.client.v2.domain.model.TripType

/**
 * The DTO's image is not nullable here, so it is always embedded; sequence is copied for ordering.
 */
internal fun TripTypeDto.toEntity(version: Long) = TripTypeEntity(
    tripTypeId = id,
    version = version,
    name = name,
    imageEmbedded = image.toEntity(),
    description = description,
    sequence = sequence
)

internal fun TripTypeEntity.toDomain() = TripType(
    tripTypeId = tripTypeId,
    version = version,
    name = name,
    image = imageEmbedded?.toDomain(),
    description = description,
    sequence = sequence
)

internal fun TransportTypeDto.toEntity(version: Long) = TransportTypeEntity(
    transportTypeId = id,
    version = version,
    name = name,
    iconEmbedded = icon?.toEntity(),
    source = source
)

internal fun TransportTypeEntity.toDomain() = TransportType(
    transportTypeId = transportTypeId,
    version = version,
    name = name,
    icon = iconEmbedded?.toDomain(),
    source = source?.toSource()
)

/**
 * The three show flags are copied as sent and decide which parts of a timeline entry are
 * displayed.
 */
internal fun TimelineTypeDto.toEntity(version: Long) = TimelineTypeEntity(
    timelineTypeId = id,
    version = version,
    name = name,
    iconEmbedded = icon?.toEntity(),
    showTime = showTime,
    showLabel = showLabel,
    showIcon = showIcon
)

internal fun TimelineTypeEntity.toDomain() = TimelineType(
    timelineTypeId = timelineTypeId,
    version = version,
    name = name,
    icon = iconEmbedded?.toDomain(),
    showTime = showTime,
    showLabel = showLabel,
    showIcon = showIcon
)
