/*
 * Room access for itinerary time slots and their links to days. Slot inserts use IGNORE, and
 * upsert turns an ignored insert (result -1) into an update, returning the slot's own id either
 * way. Day links use IGNORE too, so repeated links are dropped.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ItineraryTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryDayAndItineraryTimeSlotJoin
import com.solvodex.client.v2.data.models.entity.relation.ItineraryTimeSlotRelation

@Dao
interface ItineraryTimeSlotDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ItineraryTimeSlotEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ItineraryTimeSlotEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: ItineraryTimeSlotEntity): Int

    /**
     * For example, with slot 12 already stored, insert returns -1, update runs, and 12 is
     * returned; a new slot 13 is inserted, and 13 is taken from the entity, not from the rowid.
     */
    fun upsert(e: ItineraryTimeSlotEntity): Int = e.apply { if (insert(e) == -1L) update(this) }.itineraryTimeSlotId

    fun upsert(e: List<ItineraryTimeSlotEntity>) = e.map { upsert(it) }

    @Transaction
    @Query("SELECT * FROM tbItineraryTimeSlot WHERE itineraryTimeSlotId = :id")
    fun getById(id: Int): ItineraryTimeSlotRelation?


    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryDayAndItineraryTimeSlotJoin(e: ItineraryDayAndItineraryTimeSlotJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryDayAndItineraryTimeSlotJoin(e: List<ItineraryDayAndItineraryTimeSlotJoin>): List<Long>

}
