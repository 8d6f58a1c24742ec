/*
 * Room access for itinerary images and their links to image wrappers. upsert tries an IGNORE
 * insert first and updates only when the insert reports -1, so one call serves both new and
 * existing rows.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ItineraryImageEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndImageWrapperJoin

@Dao
interface ItineraryImageDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ItineraryImageEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ItineraryImageEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: ItineraryImageEntity): Int

    /**
     * Returns the entity's itineraryImageId whether it was inserted or updated; the update uses
     * FAIL, so a conflict there throws.
     */
    fun upsert(e: ItineraryImageEntity): Int = e.apply { if (insert(e) == -1L) update(this) }.itineraryImageId

    fun upsert(e: List<ItineraryImageEntity>) = e.map { upsert(it) }

    @Query("SELECT * FROM itinerary_image WHERE itinerary_image_id = :id")
    fun getById(id: Int): ItineraryImageEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndImageWrapperJoin(e: ItineraryAndImageWrapperJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndImageWrapperJoin(e: List<ItineraryAndImageWrapperJoin>): List<Long>

}
