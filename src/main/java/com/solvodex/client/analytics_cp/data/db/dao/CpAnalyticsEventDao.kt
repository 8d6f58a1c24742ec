/*
 * Room DAO for queued analytics events. It inserts a single row, replacing any row that has the
 * same eventId, reads a bounded batch of one user's events, and deletes rows by id.
 */
package com.solvodex.client.analytics_cp.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.solvodex.client.analytics_cp.data.db.entity.CpAnalyticsEventEntity

@Dao
interface CpAnalyticsEventDao {
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(event: CpAnalyticsEventEntity): Long

    /**
     * Sorts ascending, so the oldest events come first. SQLite matches the timeStamp column name
     * to timestamp without regard to case.
     */
    @Query("SELECT * FROM ${CpAnalyticsEventEntity.TABLE_NAME} WHERE userId = :userId ORDER BY timeStamp LIMIT :count")
    fun getByUserId(userId: Int, count: Int): List<CpAnalyticsEventEntity>?

    @Transaction
    @Query("DELETE FROM ${CpAnalyticsEventEntity.TABLE_NAME} WHERE eventId IN (:ids)")
    fun deleteInternal(ids: List<Long>)

    @Transaction
    fun delete(ids: List<Long>) {
        // Chunks of 999 keep each IN list within SQLite's default bound-parameter limit. For
        // example, 2500 ids run as 999, 999 and 502 inside one transaction.
        ids.chunked(999).forEach { deleteInternal(it) }
    }
}
