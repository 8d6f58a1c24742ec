/*
 * Room access to activity ratings: their join rows to activities, chunked deletion by id, and an
 * insert-or-update upsert. upsert converts insert's Long result to Int before matching -1, which
 * marks a row that IGNORE skipped. It returns the rating id in either case, and the list overload
 * runs all items in one transaction. Ratings left without a join row are removed by the activity
 * delete trigger.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityRatingEntity
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityRatingJoin

@Dao
interface ActivityRatingDao {
    @Query(
        """
            SELECT * FROM ${ActivityRatingEntity.TABLE_NAME}
        """
    )
    fun getAll(): List<ActivityRatingEntity>

    @Query(
        """
        SELECT * FROM ${ActivityRatingEntity.TABLE_NAME}
        WHERE ${ActivityRatingEntity.colId} = :id
    """
    )
    fun getById(id: Int): ActivityRatingEntity

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ActivityRatingEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ActivityRatingEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(e: ActivityRatingEntity): Int

    @Query(
        """
        DELETE FROM ${ActivityRatingEntity.TABLE_NAME}
        WHERE ${ActivityRatingEntity.colId} IN (:ids)
    """
    )
    fun deleteByIdsInner(ids: List<Int>)

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // For example, 1000 ids run one query of 999 ids and one of 1; an empty list runs none,
        // and with @Transaction all chunks commit together.
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertActivityAndActivityRatingJoin(e: ActivityAndActivityRatingJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertActivityAndActivityRatingJoin(e: List<ActivityAndActivityRatingJoin>): List<Long>

    /**
     * A result of -1 means the rating already existed, so update overwrites it with no version
     * comparison; the returned value is the rating's own id, not the write count.
     */
    @Transaction
    fun upsert(e: ActivityRatingEntity) = when (insert(e).toInt()) {
        -1 -> update(e)
        else -> 0
    }.let { e.activityRatingId }

    @Transaction
    fun upsert(e: List<ActivityRatingEntity>) = e.map { upsert(it) }

    @Query(
        """
        DELETE FROM ${ActivityAndActivityRatingJoin.TABLE_NAME}
        WHERE ${ActivityEntity.colId} = :id
    """
    )
    /**
     * Removes the links for one activity only. Rating rows without any remaining link are deleted
     * by the activity delete trigger when an activity row is deleted.
     */
    fun deleteByActivityId(id: Int)
}
