/*
 * Nullable role id and name, with roleId mapped onto the role_id column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class RoleParticipantEmbedded(
    @ColumnInfo(name = "role_id") val roleId: Int?,
    val name: String?
)
