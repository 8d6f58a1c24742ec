package com.solvodex.client.v2.data.models.entity

/**
 * Only displayName is non-null among the name fields, so it is the one label always available;
 * position, location and avatar may be missing.
 */
data class TourParticipantUserEntity(
    val tourParticipantUserId: Int,
    val firstName: String?,
    val lastName: String?,
    val displayName: String,
    val latestPositionEmbedded: UserLatestPositionEmbedded?,
    val positionStatus: String?,
    val locationStatus: Int?,
    val notificationStatus: Boolean,
    val avatarImageEmbedded: ImageEmbedded?,
    val phone: String?
)
