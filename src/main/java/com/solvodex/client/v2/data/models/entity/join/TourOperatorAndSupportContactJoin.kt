/*
 * Room join table linking tour operators to support contacts, so one contact can belong to several
 * operators.
 */
package com.solvodex.client.v2.data.models.entity.join

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key over the snake_case columns allows one row per operator and contact pair.
 */
@Entity(
    tableName = "tour_operator_and_support_contact_join",
    primaryKeys = ["tour_operator_id", "support_contact_id"]
)
data class TourOperatorAndSupportContactJoin(
    @ColumnInfo(name = "tour_operator_id") val tourOperatorId: Int,
    @ColumnInfo(name = "support_contact_id") val supportContactId: Int
)
