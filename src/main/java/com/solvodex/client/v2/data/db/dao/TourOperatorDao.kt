/*
 * Syncs tour operators from incoming TourOperatorRelation lists and reads them back. Only the
 * tourOperator entity of each relation is written. upsert takes one snapshot of stored ids and
 * versions, then innerUpsert inserts absent operators and updates those carrying a higher version.
 * Deletion by id is chunked within one transaction.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.TourOperatorEntity
import com.solvodex.client.v2.data.models.entity.TourOperatorVersionPart
import com.solvodex.client.v2.data.models.entity.relation.TourOperatorRelation
import com.solvodex.client.v2.data.models.entity.toMap
import io.reactivex.Observable

@Dao
interface TourOperatorDao {
    @Transaction
    @Query("SELECT * FROM TourOperator")
    fun getAll(): List<TourOperatorRelation>

    @Transaction
    @Query("SELECT * FROM TourOperator WHERE tourOperatorId = :id")
    fun getById(id: Int): TourOperatorRelation

    @Query("SELECT tourOperatorId, version FROM TourOperator")
    fun getVersionByIds(): List<TourOperatorVersionPart>

    @Query("delete FROM TourOperator WHERE tourOperatorId IN(:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: TourOperatorEntity): Long

    @Update
    fun update(e: TourOperatorEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: List<TourOperatorEntity>): List<Long>

    @Transaction
    fun upsert(e: List<TourOperatorRelation>) = getVersionByIds().toMap().let { idVersion ->
        e.map { innerUpsert(it.tourOperator, idVersion[it.tourOperator.tourOperatorId]) }
    }

    /**
     * Re-emits the whole operator list whenever the observed tables change.
     */
    @Query("SELECT * FROM TourOperator")
    fun observeAll(): Observable<List<TourOperatorRelation>>

    /**
     * Example: with no stored version the operator is inserted; with stored 7, an incoming 8
     * updates and an incoming 7 leaves the row as is. update returns nothing here, so success is
     * not reported, and the id is returned regardless.
     */
    @Transaction
    fun innerUpsert(e: TourOperatorEntity, version: Long?): Int {
        if (version == null) {
            insert(e)
        } else if (e.version > version) {
            update(e)
        }
        return e.tourOperatorId
    }

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // Delete in batches of at most 999 ids per query
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }
}
