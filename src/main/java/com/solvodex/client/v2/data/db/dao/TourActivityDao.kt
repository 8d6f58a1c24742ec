/*
 * Saves tour activities with an insert-then-update upsert and reads them as TourActivityRelation
 * objects, once or as a stream. Activities are linked to time slots through join inserts that
 * replace existing rows.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.TourActivityEntity
import com.solvodex.client.v2.data.models.entity.join.TourTimeSlotAndTourActivityJoin
import com.solvodex.client.v2.data.models.entity.relation.TourActivityRelation
import io.reactivex.Observable

@Dao
interface TourActivityDao {

    @Transaction
    @Query("SELECT * FROM TourActivity WHERE tourActivityId = :id")
    fun getById(id: Int): TourActivityRelation

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourActivityEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourActivityEntity>): List<Long>

    @Update
    fun update(e: TourActivityEntity): Int

    @Transaction
    @Query("SELECT * FROM TourActivity WHERE tourActivityId = :id")
    fun observeById(id: Int): Observable<TourActivityRelation>

    /**
     * The IGNORE insert returns -1 when a row with the same key exists, and only then does update
     * overwrite it. A new id therefore costs one statement and an existing one costs two. The
     * entity's id is returned, not the row id.
     */
    @Transaction
    fun upsert(e: TourActivityEntity) = insert(e).let { rawId ->
        if (rawId == -1L) {
            update(e)
        }
        e.tourActivityId
    }

    @Transaction
    fun upsert(e: List<TourActivityEntity>) = e.map { upsert(it) }

    /**
     * Clears activities only; this query does not touch join rows.
     */
    @Query("DELETE FROM TourActivity")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTourTimeSlotAndTourActivityJoin(e: TourTimeSlotAndTourActivityJoin): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTourTimeSlotAndTourActivityJoin(e: List<TourTimeSlotAndTourActivityJoin>): List<Long>
}
