/*
 * Keeps TimelineType rows in line with incoming lists by comparing versions. upsert loads every
 * stored id and version once. innerUpsert then inserts a missing type, updates one whose incoming
 * version is higher, and leaves it alone otherwise. Deletes by id are split into chunks that
 * commit together in one transaction.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeVersionPart
import com.solvodex.client.v2.data.models.entity.toMap

@Dao
interface TimelineTypeDao {
    @Query("SELECT * FROM TimelineType")
    fun getAll(): List<TimelineTypeEntity>

    @Query("SELECT * FROM TimelineType WHERE timelineTypeId = :id")
    fun getById(id: Int): TimelineTypeEntity

    @Query("SELECT timelineTypeId, version FROM TimelineType")
    fun getVersionByIds(): List<TimelineTypeVersionPart>

    @Query("delete FROM TimelineType WHERE timelineTypeId IN(:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: TimelineTypeEntity): Long

    @Update
    fun update(e: TimelineTypeEntity): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: List<TimelineTypeEntity>): List<Long>

    @Transaction
    fun upsert(e: List<TimelineTypeEntity>) = getVersionByIds().toMap().let { idVersion ->
        e.map { innerUpsert(it, idVersion[it.timelineTypeId]) }
    }

    /**
     * Example: with stored version 4, an incoming 6 updates the row, while an incoming 4 or 3
     * writes nothing. Either way the entity's own id is returned, so the list from upsert matches
     * the input order.
     */
    @Transaction
    fun innerUpsert(e: TimelineTypeEntity, version: Long?): Int {
        if (version == null) {
            insert(e)
        } else if (e.version > version) {
            update(e)
        }
        return e.timelineTypeId
    }

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // Delete in batches of at most 999 ids per query
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }
}
