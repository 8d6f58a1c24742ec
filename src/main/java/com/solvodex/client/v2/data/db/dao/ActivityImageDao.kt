/*
 * Room access to activity images and their join rows to activities. Images are written by an
 * insert-then-update upsert that returns each image's id. Join rows are inserted with IGNORE and
 * deleted per activity. An image written here without a join row is removed by the activity delete
 * trigger the next time any activity row is deleted.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityImageEntity
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityImageJoin

@Dao
interface ActivityImageDao {
    @Query(
        """
        SELECT * FROM ${ActivityImageEntity.TABLE_NAME}
        WHERE ${ActivityImageEntity.colId} = :id
    """
    )
    fun getById(id: Int): ActivityImageEntity

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ActivityImageEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ActivityImageEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(e: ActivityImageEntity): Int

    /**
     * Example: a new image with id 7 is inserted and 7 is returned. If id 7 already exists, insert
     * returns -1, update rewrites the row, and 7 is still returned.
     */
    @Transaction
    fun upsert(e: ActivityImageEntity) = when (insert(e)) {
        -1L -> update(e)
        else -> 0
    }.let { e.activityImageId }

    @Transaction
    fun upsert(e: List<ActivityImageEntity>) = e.map { upsert(it) }

    @Query(
        """
        DELETE FROM ${ActivityAndActivityImageJoin.TABLE_NAME}
        WHERE ${ActivityEntity.colId} = :id
    """
    )
    /**
     * Deletes only the join rows for one activity. Images left with no link are pruned by the
     * trigger only when an activity row is later deleted.
     */
    fun deleteActivityAndImageWrapperJoins(id: Int)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertActivityAndImageWrapperJoin(e: ActivityAndActivityImageJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertActivityAndImageWrapperJoin(e: List<ActivityAndActivityImageJoin>): List<Long>
}
