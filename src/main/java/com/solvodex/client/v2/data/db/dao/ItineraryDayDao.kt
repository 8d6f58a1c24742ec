/*
 * Room access for itinerary days and their itinerary links. Inserts use IGNORE and return -1 when
 * a conflicting row exists, and upsert treats that -1 as the signal to update instead.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ItineraryDayEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndItineraryDayJoin
import com.solvodex.client.v2.data.models.entity.relation.ItineraryDayRelation

@Dao
interface ItineraryDayDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ItineraryDayEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ItineraryDayEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: ItineraryDayEntity): Int

    /**
     * Null input returns -1 without touching the table; otherwise the entity's own itineraryDayId
     * is returned. For example, with day 5 already stored, insert gives -1, update runs, and 5 is
     * returned.
     */
    fun upsert(e: ItineraryDayEntity?): Int = e?.apply { if (insert(this) == -1L) update(this) }?.itineraryDayId ?: -1

    /**
     * Returns one id per input in order, with -1 never produced here because the elements are
     * non-null.
     */
    fun upsert(e: List<ItineraryDayEntity>) = e.map { upsert(it) }

    @Transaction
    @Query("SELECT * FROM tbItineraryDay WHERE itineraryDayId = :id")
    fun getById(id: Int): ItineraryDayRelation?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndItineraryDayJoin(e: ItineraryAndItineraryDayJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndItineraryDayJoin(e: List<ItineraryAndItineraryDayJoin>): List<Long>

}
