/*
 * Syncs transport types using a version per row. A list upsert reads every stored id and version
 * once, then inserts unknown types and updates known ones only when the incoming version is
 * higher. Deletion by ids runs as a series of chunked statements.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeVersionPart
import com.solvodex.client.v2.data.models.entity.toMap

@Dao
interface TransportTypeDao {

    @Query("SELECT * FROM transport_type WHERE transportTypeId = :id")
    fun getById(id: Int): TransportTypeEntity?

    @Query("SELECT * FROM transport_type")
    fun getAll(): List<TransportTypeEntity>

    @Query("SELECT transportTypeId, version FROM transport_type")
    fun getVersionByIds(): List<TransportTypeVersionPart>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TransportTypeEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TransportTypeEntity): Long

    @Update
    fun update(e: TransportTypeEntity): Int

    @Transaction
    fun upsert(e: List<TransportTypeEntity>): List<Int> {
        // Loading all versions up front avoids one lookup per entity; the map is built once and is
        // not refreshed while the list is processed.
        val map = getVersionByIds().toMap()
        return e.map { innerUpsert(it, map[it.transportTypeId]) }
    }

    @Transaction
    fun innerUpsert(e: TransportTypeEntity, version: Long?): Int {
        // A null version means no stored row, so the entity is inserted. With a stored version of
        // 3, an incoming version of 4 is written, while 3 or lower is left as is.
        when (version) {
            null -> insert(e)
            else -> if (e.version > version) {
                update(e)
            }
        }
        return e.transportTypeId
    }

    // Deleted in chunks to stay under SQLite's bound-parameter limit
    fun deleteByIds(ids: List<Int>) {
        // An empty list produces no chunks and runs no query; each chunk is its own DELETE, and no
        // transaction wraps them here.
        return ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach(this::deleteByIdsInner)
    }

    @Query("DELETE FROM transport_type WHERE transportTypeId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)
}
