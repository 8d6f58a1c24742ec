/*
 * Stores tour time slots and the join rows that tie them to tour days, and reads single slots back
 * as relations. Slots are written by trying a conflict-ignoring insert and updating when it
 * reports -1. Slots can be removed one by one or all at once; the join rows are written
 * separately.
 */
package com.solvodex.client.v2.data.db.dao

import android.annotation.SuppressLint
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.TourTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.join.TourDayAndTourTimeSlotJoin
import com.solvodex.client.v2.data.models.entity.relation.TourTimeSlotRelation

@Dao
interface TourTimeSlotDao {

    /**
     * Running inside a transaction lets Room read the slot and its related rows from one
     * consistent state.
     */
    @Transaction
    @Query("SELECT * FROM tour_time_slot WHERE tourTimeSlotId = :id")
    fun getById(id: Int): TourTimeSlotRelation?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourTimeSlotEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourTimeSlotEntity>): List<Long>

    @Update
    fun update(e: TourTimeSlotEntity): Int

    @SuppressLint("PrimaryKeyUse")
    @Transaction
    fun upsert(e: TourTimeSlotEntity): Int {
        // Only a conflicting existing row, signalled by -1, is overwritten; the entity's own id is
        // returned either way.
        if (insert(e) == -1L) {
            update(e)
        }
        return e.tourTimeSlotId
    }

    @Transaction
    fun upsert(e: List<TourTimeSlotEntity>): List<Int> {
        return e.map { upsert(it) }
    }

    @Query("DELETE FROM tour_time_slot")
    fun deleteAll()

    /**
     * Deleting an id that has no row changes nothing.
     */
    @Query("DELETE FROM tour_time_slot WHERE tourTimeSlotId = :id")
    fun deleteById(id: Int)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourDayAndTourTimeSlotJoin(e: TourDayAndTourTimeSlotJoin): Long

    /**
     * Duplicate day-to-slot links are skipped, and each one is reported as -1 in the result.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourDayAndTourTimeSlotJoin(e: List<TourDayAndTourTimeSlotJoin>): List<Long>
}
