/*
 * Room access for itinerary activities and their links to time slots. Entity inserts and updates
 * use FAIL, so a conflict throws, and upsert chooses between them by whether the entity already
 * has an id. Link inserts use IGNORE, so linking a pair that is already stored returns -1 and
 * changes nothing.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ItineraryActivityEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryTimeSlotAndItineraryActivityJoin
import com.solvodex.client.v2.data.models.entity.relation.ItineraryActivityRelation

@Dao
interface ItineraryActivityDao {

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: ItineraryActivityEntity): Long

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: List<ItineraryActivityEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: ItineraryActivityEntity): Int

    /**
     * A set itineraryActivityId runs an update and returns that id even if no row matched; a null
     * id inserts and returns the new rowid narrowed to Int.
     */
    fun upsert(e: ItineraryActivityEntity): Int = e.itineraryActivityId?.also { update(e) } ?: insert(e).toInt()

    fun upsert(e: List<ItineraryActivityEntity>) = e.map { upsert(it) }

    /**
     * Runs in one transaction so the relation is read from a single database state; returns null
     * when no row has this id.
     */
    @Transaction
    @Query("SELECT * FROM tbItineraryActivity WHERE itineraryActivityId = :id")
    fun getById(id: Int): ItineraryActivityRelation?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryTimeSlotAndItineraryActivityJoin(e: ItineraryTimeSlotAndItineraryActivityJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryTimeSlotAndItineraryActivityJoin(e: List<ItineraryTimeSlotAndItineraryActivityJoin>): List<Long>

}
