/*
 * Room access for pre-trip items, with version-checked bulk upsert from relations, transactional
 * reads and chunked delete. upsert reads every stored id and version once and writes only the
 * preTripItem entity of each relation: new ids are inserted, and known ids are updated only when
 * the incoming version is strictly greater.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.PreTripItemEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemVersionPart
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.data.models.entity.toMap

@Dao
interface PreTripItemDao {

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: PreTripItemEntity): Long

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: List<PreTripItemEntity>): List<Long>


    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: PreTripItemEntity): Int


    fun upsert(e: List<PreTripItemRelation>): List<Int> = getVersionByIds().toMap().let { versions ->
        e.map { innerUpsert(it.preTripItem, versions[it.preTripItem.preTripItemId]) } }

    /**
     * For example, stored version 5 with incoming 5 leaves the row as it is, while incoming 6
     * updates it. preTripItemId is returned whether or not anything was written.
     */
    fun innerUpsert(e: PreTripItemEntity, version: Long?): Int =
            e.also { if (version == null) insert(e) else if (e.version > version) update(e) }.preTripItemId


    /**
     * Runs in one transaction so every relation is read from the same database state.
     */
    @Transaction
    @Query("SELECT * FROM tbPreTripItem")
    fun getAll(): List<PreTripItemRelation>

    /**
     * Returns null when no item has this id.
     */
    @Transaction
    @Query("SELECT * FROM tbPreTripItem WHERE preTripItemId = :id")
    fun getById(id: Int): PreTripItemRelation?

    @Query("SELECT preTripItemId, version FROM tbPreTripItem")
    fun getVersionByIds(): List<PreTripItemVersionPart>

    @Query("DELETE FROM tbPreTripItem WHERE preTripItemId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    // SQLite allows at most 999 bound parameters per statement
    fun deleteByIds(ids: List<Int>) = ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }

}
