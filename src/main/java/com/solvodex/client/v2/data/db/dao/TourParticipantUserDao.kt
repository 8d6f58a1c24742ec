/*
 * Reads, writes and clears tour participant user rows through Room. Writes go through upsert,
 * which tries an insert that ignores conflicts and falls back to an update, so callers get the
 * entity's id whether the row was new or already present.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.TourParticipantUserEntity

@Dao
interface TourParticipantUserDao {

    @Suppress("unused")
    @Query("SELECT * FROM tour_participant_user")
    fun getAll(): List<TourParticipantUserEntity>

    @Query("SELECT * FROM tour_participant_user WHERE tour_participant_user_id = :id")
    fun getById(id: Int): TourParticipantUserEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourParticipantUserEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourParticipantUserEntity>): List<Long>

    @Update
    fun update(e: TourParticipantUserEntity)

    @Transaction
    fun upsert(e: TourParticipantUserEntity?): Int {
        // A missing entity is reported as -1 instead of an id
        if (e == null) {
            return -1
        }
        // Room returns -1 when the ignored insert hit a conflicting row, so only then is the
        // existing row overwritten; the returned id comes from the entity, not the row id.
        if (insert(e) == -1L) {
            update(e)
        }
        return e.tourParticipantUserId
    }

    @Transaction
    fun upsert(e: List<TourParticipantUserEntity>?): List<Int> {
        // A null list yields an empty list, and every element is upserted inside one transaction.
        return e?.map { upsert(it) } ?: emptyList()
    }

    @Query("DELETE FROM tour_participant_user")
    fun deleteAll()
}
