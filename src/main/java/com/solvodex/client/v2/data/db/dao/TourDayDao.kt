/*
 * Stores tour days through an IGNORE insert followed by an update on conflict, and links them to
 * tours with REPLACE join inserts.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.TourDayEntity
import com.solvodex.client.v2.data.models.entity.join.TourAndTourDayJoin
import com.solvodex.client.v2.data.models.entity.relation.TourDayRelation

@Dao
interface TourDayDao {
    @Transaction
    @Query("SELECT * FROM TourDay WHERE tourDayId = :id")
    fun getById(id: Int): TourDayRelation

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourDayEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourDayEntity>): List<Long>

    @Update
    fun update(e: TourDayEntity): Int

    /**
     * A -1 row id marks a key clash, which triggers the update. The method returns tourDayId from
     * the entity, so callers get the same id either way.
     */
    @Transaction
    fun upsert(e: TourDayEntity) = insert(e).let { rawId ->
        if (rawId == -1L) {
            update(e)
        }
        e.tourDayId
    }

    @Transaction
    fun upsert(e: List<TourDayEntity>) = e.map { upsert(it) }

    @Query("DELETE FROM TourDay")
    fun deleteAll()

    /**
     * Deletes just the one day; join rows that point at it are not part of this query.
     */
    @Query("DELETE FROM TourDay WHERE tourDayId = :id")
    fun deleteById(id: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTourAndTourDayJoin(e: TourAndTourDayJoin): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTourAndTourDayJoin(e: List<TourAndTourDayJoin>): List<Long>
}
