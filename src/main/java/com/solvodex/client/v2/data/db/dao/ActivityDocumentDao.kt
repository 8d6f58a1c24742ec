/*
 * Room access to activity documents and to the join table that links them to activities. upsert
 * first tries an insert with IGNORE and falls back to update when the insert reports -1 because
 * the row already exists. It returns the document id either way, and the list form runs this for
 * each item inside one transaction. deleteByActivityId removes only join rows.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.ActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityDocumentJoin
import com.solvodex.client.v2.data.models.entity.relation.ActivityDocumentRelation

@Dao
interface ActivityDocumentDao {
    @Transaction
    @Query(
        """
        SELECT * FROM ${ActivityDocumentEntity.TABLE_NAME}
        WHERE ${ActivityDocumentEntity.colId} = :id
    """
    )
    fun getById(id: Int): ActivityDocumentRelation

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ActivityDocumentEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ActivityDocumentEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(e: ActivityDocumentEntity): Int

    @Query(
        """
        DELETE FROM ${ActivityAndActivityDocumentJoin.TABLE_NAME}
        WHERE ${ActivityEntity.colId} = :id
    """
    )
    /**
     * Removes one activity's links only; the document rows themselves remain in their table.
     */
    fun deleteByActivityId(id: Int)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertActivityAndActivityDocumentJoin(e: ActivityAndActivityDocumentJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertActivityAndActivityDocumentJoin(e: List<ActivityAndActivityDocumentJoin>): List<Long>

    /**
     * No version check is made, so an existing row is always overwritten with e. Example:
     * inserting id 12 when it is already stored returns -1, update rewrites the row, and 12 is
     * still returned.
     */
    fun upsert(e: ActivityDocumentEntity) = when (insert(e)) {
        -1L -> update(e)
        else -> 0
    }.let { e.activityDocumentId }

    @Transaction
    fun upsert(e: List<ActivityDocumentEntity>) = e.map { upsert(it) }
}
