/*
 * Carries a user's latest position between its DTO, its embedded stored form and the domain model.
 * The timestamp stays text when stored and is parsed to a DateTime only for the domain.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.date_time.toISODateTime
import com.solvodex.client.v2.data.models.dto.UserLatestPositionDto
import com.solvodex.client.v2.data.models.entity.UserLatestPositionEmbedded
import com.solvodex.client.v2.domain.model.UserLatestPosition

/**
 * Copies the timestamp text as sent, without parsing it.
 */
internal fun UserLatestPositionDto.toEntity() = UserLatestPositionEmbedded(
    timestamp = timestamp,
    latitude = latitude,
    longitude = longitude
)

/**
 * A timestamp that is not ISO text becomes null, so the position counts as outdated.
 */
internal fun UserLatestPositionEmbedded.toDomain() = UserLatestPosition(
    timestamp = timestamp?.toISODateTime(),
    latitude = latitude,
    longitude = longitude
)

/**
 * Writes the timestamp back as DateTime.toString, which is ISO text that toISODateTime parses
 * again; a null timestamp stays null.
 */
internal fun UserLatestPosition.toEntity() = UserLatestPositionEmbedded(
    timestamp = timestamp?.toString(),
    latitude = latitude,
    longitude = longitude
)
