/*
 * Maps tour participants from server DTOs to stored rows, and from the stored relation to domain
 * participants. A participant row refers to its user only by id, while the user's details go into
 * a separate user row that the relation joins back. The domain mapping needs that user row and
 * marks as the user self the participant whose user id equals the given id. Position and location
 * statuses stay raw in the rows and are decoded only for the domain.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.toLocationStatus
import com.solvodex.client.v2.data.mapper.enum_.toPositionStatus
import com.solvodex.client.v2.data.models.dto.RoleParticipantDto
import com.solvodex.client.v2.data.models.dto.TourParticipantDto
import com.solvodex.client.v2.data.models.dto.TourParticipantUserDto
import com.solvodex.client.v2.data.models.entity.RoleParticipantEmbedded
import com.solvodex.client.v2.data.models.entity.TourParticipantEntity
import com.solvodex.client.v2.data.models.entity.TourParticipantUserEntity
import com.solvodex.client.v2.data.models.entity.relation.TourParticipantRelation
import com.solvodex.client.v2.domain.model.RoleParticipant
import com.solvodex.client.v2.domain.model.TourParticipant
import com.solvodex.client.v2.domain.model.TourParticipantUser

/**
 * The participant row keeps only the user's id; the user's details go into their own row, built
 * from the same nested DTO.
 */
internal fun TourParticipantDto.toRelation() = TourParticipantRelation(
    tourParticipant = TourParticipantEntity(
        tourParticipantId = tourParticipantId,
        tourParticipantUserId = tourParticipantUser.tourParticipantUserId,
        roleParticipantEmbedded = roleParticipant?.toEntity(),
    ),
    tourParticipantUser = tourParticipantUser.toEntity(),
)

internal fun RoleParticipantDto.toEntity() = RoleParticipantEmbedded(
    roleId = roleId,
    name = name,
)

/**
 * Latest position and avatar are embedded columns; the position, location and notification
 * statuses stay as sent.
 */
internal fun TourParticipantUserDto.toEntity() = TourParticipantUserEntity(
    tourParticipantUserId = tourParticipantUserId,
    firstName = firstName,
    lastName = lastName,
    displayName = displayName,
    latestPositionEmbedded = latestPosition?.toEntity(),
    positionStatus = positionStatus,
    locationStatus = locationStatus,
    notificationStatus = notificationStatus,
    avatarImageEmbedded = avatar?.toEntity(),
    phone = phone,
)

/**
 * The participant whose user is [userId] is the user self. A participant needs its user; a
 * relation whose user row is missing throws IllegalStateException.
 */
internal fun TourParticipantRelation.toDomain(userId: Int) = TourParticipant(
    tourParticipantId = tourParticipant.tourParticipantId,
    tourParticipantUser = checkNotNull(tourParticipantUser) {
        "TourParticipantUser ${tourParticipant.tourParticipantUserId} not found"
    }.toDomain(),
    roleParticipant = tourParticipant.roleParticipantEmbedded?.let {
        // The embedded role is copied field by field; a participant without a role gets a null
        // role.
        RoleParticipant(roleId = it.roleId, name = it.name)
    },
    isUserSelf = tourParticipant.tourParticipantUserId == userId,
)

/**
 * notificationStatus is passed on unchanged as notificationsAllowed. Null position or location
 * statuses stay null and are not decoded.
 */
internal fun TourParticipantUserEntity.toDomain() = TourParticipantUser(
    tourParticipantUserId = tourParticipantUserId,
    firstName = firstName,
    lastName = lastName,
    displayName = displayName,
    latestPosition = latestPositionEmbedded?.toDomain(),
    positionStatus = positionStatus?.toPositionStatus(),
    locationStatus = locationStatus?.toLocationStatus(),
    notificationsAllowed = notificationStatus,
    avatarImage = avatarImageEmbedded?.toDomain(),
    phone = phone,
)
