/*
 * Holds the user details for one tour participant; names, phone, avatar, latest position and both
 * statuses may be null, while displayName is always set.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.PositionStatus

data class TourParticipantUser(
    val tourParticipantUserId: Int,
    val firstName: String?,
    val lastName: String?,
    val displayName: String,
    val latestPosition: UserLatestPosition?,
    val positionStatus: PositionStatus?,
    val locationStatus: LocationStatus?,
    val notificationsAllowed: Boolean,
    val avatarImage: Image?,
    val phone: String?,
)
