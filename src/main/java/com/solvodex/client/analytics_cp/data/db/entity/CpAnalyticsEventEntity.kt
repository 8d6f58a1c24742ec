/*
 * Room entity for one analytics event row. An eventId of 0 lets Room generate the key on insert,
 * and the params map needs a type converter to be stored.
 */
package com.solvodex.client.analytics_cp.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = CpAnalyticsEventEntity.TABLE_NAME)
data class CpAnalyticsEventEntity(
    @PrimaryKey(autoGenerate = true) val eventId: Long = 0,
    val userId: Int,
    val timestamp: Long?,
    val params: Map<String, Any?>
) {
    companion object {
        const val TABLE_NAME = "cp_analytics_events"
    }
}
