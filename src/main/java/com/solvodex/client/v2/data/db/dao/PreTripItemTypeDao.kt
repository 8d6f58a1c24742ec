/*
 * Room access for pre-trip item types: version-checked bulk upsert, reads and chunked delete.
 * upsert fetches all stored id and version pairs once before the loop, so entries sharing an id in
 * one call are compared with the stored version rather than with each other.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeVersionPart
import com.solvodex.client.v2.data.models.entity.toMap

@Dao
interface PreTripItemTypeDao {

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: PreTripItemTypeEntity): Long

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: List<PreTripItemTypeEntity>): List<Long>


    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: PreTripItemTypeEntity): Int


    fun upsert(e: List<PreTripItemTypeEntity>): List<Int> = getVersionByIds().toMap().let { versions ->
        e.map { innerUpsert(it, versions[it.preTripItemTypeId]) } }

    /**
     * An unknown id inserts under FAIL, so a conflicting row throws; a known id updates only if
     * the incoming version is greater, for example stored 1 and incoming 2. preTripItemTypeId is
     * returned either way.
     */
    fun innerUpsert(e: PreTripItemTypeEntity, version: Long?): Int =
            e.also { if (version == null) insert(e) else if (e.version > version) update(e) }.preTripItemTypeId


    @Query("SELECT * FROM tbPreTripItemType")
    fun getAll(): List<PreTripItemTypeEntity>

    @Query("SELECT * FROM tbPreTripItemType WHERE preTripItemTypeId = :id")
    fun getById(id: Int): PreTripItemTypeEntity?

    @Query("SELECT preTripItemTypeId, version FROM tbPreTripItemType")
    fun getVersionByIds(): List<PreTripItemTypeVersionPart>

    /**
     * deleteByIds calls this with at most MAX_TRANSACTION_ITEMS ids per statement.
     */
    @Query("DELETE FROM tbPreTripItemType WHERE preTripItemTypeId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    // SQLite allows at most 999 bound parameters per statement
    fun deleteByIds(ids: List<Int>) = ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }

}
