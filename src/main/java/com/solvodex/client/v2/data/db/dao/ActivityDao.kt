/*
 * Room access to activities: reads with relations, a chunked delete by id, and a version-gated
 * upsert. upsert loads every stored id, name and version once into a map keyed by id. For each
 * incoming relation it inserts when the id is unknown, updates only when the incoming version is
 * greater, and otherwise writes nothing. It returns the activity ids in input order, all within
 * one transaction.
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
import com.solvodex.client.v2.data.models.entity.ActivityVersionPart
import com.solvodex.client.v2.data.models.entity.toMap
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation

@Dao
interface ActivityDao {
    @Transaction
    @Query(
        """
        SELECT * FROM ${ActivityEntity.TABLE_NAME}
    """
    )
    fun getAll(): List<ActivityRelation>

    @Query(
        """
        SELECT * FROM ${ActivityEntity.TABLE_NAME}
        WHERE ${ActivityEntity.colId} = :id
    """
    )
    fun getById(id: Int): ActivityRelation

    @Query(
        """
            SELECT ${ActivityEntity.colId},
                ${ActivityEntity.colName},
                ${ActivityEntity.colVersion}
            FROM ${ActivityEntity.TABLE_NAME}
        """
    )
    /**
     * Reads only id, name and version, so upsert can compare versions without loading full rows.
     */
    fun getVersionByIds(): List<ActivityVersionPart>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: ActivityEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<ActivityEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(e: ActivityEntity): Int

    @Query(
        """
        DELETE FROM ${ActivityEntity.TABLE_NAME}
        WHERE ${ActivityEntity.colId} IN (:ids)
    """
    )
    fun deleteByIdsInner(ids: List<Int>)

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // With @Transaction every chunk commits or rolls back together; an empty ids list runs no
        // query at all.
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }

    /**
     * Example: with a stored version of 3, an incoming 5 updates the row, while 3 or 2 writes
     * nothing; with no stored version it inserts. The result is always the entity's own
     * activityId, never the rowid or the update count.
     */
    fun innerUpsert(e: ActivityEntity, version: Long?) = when {
        version == null -> insert(e)
        e.version > version -> update(e)
        else -> 0
    }.let { e.activityId }

    @Transaction
    fun upsert(e: List<ActivityRelation>): List<Int> {
        // Versions are read once, before any writes, and each write records its version, so of
        // duplicate ids in e the first one inserts, and the second, if newer, updates.
        val versions = getVersionByIds().toMap().toMutableMap()
        return e.map {
            innerUpsert(it.activity, versions[it.activity.activityId])
                .also { id -> versions[id] = maxOf(it.activity.version, versions[id] ?: it.activity.version) }
        }
    }
}
