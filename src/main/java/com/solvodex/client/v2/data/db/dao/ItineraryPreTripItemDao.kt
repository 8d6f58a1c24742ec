/*
 * Room access for pre-trip items attached to itineraries and their itinerary links. Entity writes
 * use FAIL, so conflicts throw, and upsert picks insert or update from whether
 * itineraryPreTripItemId is set. Link inserts use IGNORE and return -1 for a pair already stored.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ItineraryPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndItineraryPreTripItemJoin
import com.solvodex.client.v2.data.models.entity.relation.ItineraryPreTripItemRelation

@Dao
interface ItineraryPreTripItemDao {

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: ItineraryPreTripItemEntity): Long

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: List<ItineraryPreTripItemEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: ItineraryPreTripItemEntity): Int

    /**
     * A set id runs an update and returns that id even if no row matched; a null id inserts and
     * returns the new rowid narrowed to Int.
     */
    fun upsert(e: ItineraryPreTripItemEntity): Int = e.itineraryPreTripItemId?.also { update(e) } ?: insert(e).toInt()

    fun upsert(e: List<ItineraryPreTripItemEntity>) = e.map { upsert(it) }

    @Transaction
    @Query("SELECT * FROM tbItineraryPreTripItem WHERE itineraryPreTripItemId = :id")
    fun getById(id: Int): ItineraryPreTripItemRelation?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndItineraryPreTripItemJoin(e: ItineraryAndItineraryPreTripItemJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndItineraryPreTripItemJoin(e: List<ItineraryAndItineraryPreTripItemJoin>): List<Long>

}
