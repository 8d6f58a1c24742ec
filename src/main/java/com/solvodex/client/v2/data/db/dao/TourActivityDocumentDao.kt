/*
 * Stores documents attached to tour activities and the join rows that link them. Document upsert
 * tries an IGNORE insert and updates only on conflict. Deletion by id is chunked inside one
 * transaction, and join rows are managed per activity by deleting and inserting.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.TourActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.join.TourActivityAndTourActivityDocumentJoin

@Dao
interface TourActivityDocumentDao {
    @Query("SELECT * FROM TourActivityDocument")
    fun getAll(): List<TourActivityDocumentEntity>

    @Query("SELECT * FROM TourActivityDocument WHERE documentId = :id")
    fun getById(id: Int): TourActivityDocumentEntity

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourActivityDocumentEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourActivityDocumentEntity>): List<Long>

    @Update
    fun update(e: TourActivityDocumentEntity): Int

    @Query("delete FROM TourActivityDocument WHERE documentId IN(:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // Delete in batches of at most 999 ids per query
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }

    /**
     * Returns each entity's documentId in input order, whether the row was inserted or updated.
     */
    @Transaction
    fun upsert(e: List<TourActivityDocumentEntity>) = e.map {
        if (insert(it) == -1L) {
            update(it)
        }
        it.documentId
    }

    /**
     * Pairs already present are skipped. To replace an activity's document set, the matching
     * delete below must run first, or stale pairs would remain.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourActivityAndTourActivityDocumentJoins(joins: List<TourActivityAndTourActivityDocumentJoin>)

    @Query("DELETE FROM TourActivityAndTourActivityDocumentJoin WHERE tourActivityId = :id")
    fun deleteTourActivityAndTourActivityDocumentJoins(id: Int)
}
