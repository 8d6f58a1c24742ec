/*
 * Converts users between the network DTO, the database entity and the domain model. The caller
 * supplies the stored version when a DTO is saved, and writing a domain user back keeps that
 * user's version by default. The DTO's position status is stored as it arrives; the domain side
 * turns it into the enum and back with toPositionStatus and mapToString.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.mapToString
import com.solvodex.client.v2.data.mapper.enum_.toPositionStatus
import com.solvodex.client.v2.data.models.dto.UserDto
import com.solvodex.client.v2.data.models.entity.UserEntity
import com.solvodex.client.v2.domain.model.User

internal fun UserDto.toEntity(version: Long) = UserEntity(
    userId = id,
    version = version,
    login = login,
    email = email,
    firstName = firstName,
    lastName = lastName,
    displayName = displayName,
    phone = phone,
    isStaff = isStaff,
    latestPositionEmbedded = latestPosition?.toEntity(),
    positionStatus = positionStatus,
    avatarImageEmbedded = avatar?.toEntity(),
    twistId = twistId,
    twistApiKey = twistApiKey
)

/**
 * A null first name, last name or phone becomes an empty string. After that, a round trip through
 * User.toEntity stores "" where the entity had null.
 */
internal fun UserEntity.toDomain() = User(
    userId = userId,
    version = version,
    login = login,
    email = email,
    firstName = firstName ?: "",
    lastName = lastName ?: "",
    displayName = displayName,
    phone = phone ?: "",
    isStaff = isStaff,
    latestPosition = latestPositionEmbedded?.toDomain(),
    positionStatus = positionStatus?.toPositionStatus(),
    avatarImage = avatarImageEmbedded?.toDomain(),
    twistId = twistId,
    twistApiKey = twistApiKey
)

/**
 * With no argument, the user's current version is kept; pass a different value to store it under a
 * new version.
 */
internal fun User.toEntity(version: Long = this.version) = UserEntity(
    userId = userId,
    version = version,
    login = login,
    email = email,
    firstName = firstName,
    lastName = lastName,
    displayName = displayName,
    phone = phone,
    isStaff = isStaff,
    latestPositionEmbedded = latestPosition?.toEntity(),
    positionStatus = positionStatus?.mapToString(),
    avatarImageEmbedded = avatarImage?.toEntity(),
    twistId = twistId,
    twistApiKey = twistApiKey
)
