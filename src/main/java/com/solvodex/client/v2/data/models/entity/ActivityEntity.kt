/*
 * Describes one row of the Room activity table: an integer primary key, a version, a type and
 * name, and nullable contact, location, duration, price, opening-hours and nearby-id fields.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = ActivityEntity.TABLE_NAME)
data class ActivityEntity(
    @PrimaryKey @ColumnInfo(name = ActivityEntity.colId) val activityId: Int,
    val version: Long,
    val type: Int,
    val name: String,
    val description: String?,
    val previewText: String?,
    val country: Int?,
    val website: String?,
    val address: String?,
    val email: String?,
    val phone: String?,
    val latitude: Double?,
    val longitude: Double?,
    val minDuration: Double?,
    val maxDuration: Double?,
    val googlePlaceId: String?,
    val paymentType: Int?,
    val priceType: Int?,
    val priceLevel: Int?,
    val costMin: Double?,
    val costMax: Double?,
    val currency: Int?,
    val costPrefix: String?,
    val costUnit: String?,
    val openingHours: List<OpeningHoursEmbedded>?,
    val timezone: String?,
    val nearby: List<Int>?
) {
    companion object {
        const val TABLE_NAME = "activity"
        const val colId = "activity_id"
        const val colName = "name"
        const val colVersion = "version"
    }
}
