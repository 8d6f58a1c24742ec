/*
 * Room table row for a participant user. It holds names, phone, avatar, latest position and status
 * fields, and flattens each embedded object into columns under its own prefix.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tour_participant_user")
data class TourParticipantUserEntity(
    @PrimaryKey @ColumnInfo(name = "tour_participant_user_id") val tourParticipantUserId: Int,
    @ColumnInfo(name = "first_name") val firstName: String?,
    @ColumnInfo(name = "last_name") val lastName: String?,
    @ColumnInfo(name = "display_name") val displayName: String,
    @Embedded(prefix = "latest_position_") val latestPositionEmbedded: UserLatestPositionEmbedded?,
    @ColumnInfo(name = "position_status") val positionStatus: String?,
    @ColumnInfo(name = "location_status") val locationStatus: Int?,
    @ColumnInfo(name = "notification_status") val notificationStatus: Boolean,
    @Embedded(prefix = "avatar_image_") val avatarImageEmbedded: ImageEmbedded?,
    val phone: String?
)
