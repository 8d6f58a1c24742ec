/*
 * Stores users and syncs them in bulk against a stored version per row. Users can be read, listed
 * or watched by id. A list upsert inserts unknown ids and updates known ones when the incoming
 * version is equal to or higher than the stored one. Deletion by ids runs as a series of chunked
 * statements.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.UserEntity
import com.solvodex.client.v2.data.models.entity.UserVersionPart
import com.solvodex.client.v2.data.models.entity.toMap
import io.reactivex.Observable

@Dao
interface UserDao {

    @Query("SELECT * FROM user WHERE userId = :id")
    fun getById(id: Int): UserEntity?

    @Query("SELECT * FROM user WHERE userId = :id")
    fun observeById(id: Int): Observable<List<UserEntity>>

    @Query("SELECT * FROM user")
    fun getAll(): List<UserEntity>

    @Query("SELECT userId, version FROM user")
    fun getVersionByIds(): List<UserVersionPart>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<UserEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: UserEntity): Long

    @Update
    fun update(e: UserEntity)

    @Transaction
    fun upsert(e: List<UserEntity>): List<Int> {
        // Every stored id and version is read once per call, and each entity is then checked
        // against that snapshot.
        val map = getVersionByIds().toMap()
        return e.map { innerUpsert(it, map[it.userId]) }
    }

    @Transaction
    fun innerUpsert(e: UserEntity, version: Long?): Int {
        // Unlike a strict check, an equal version still rewrites the row: with stored version 3,
        // incoming 3 or 4 is updated and 2 is skipped.
        when (version) {
            null -> insert(e)
            else -> if (e.version >= version) {
                update(e)
            }
        }
        return e.userId
    }

    // Deleted in chunks to stay under SQLite's bound-parameter limit
    fun deleteByIds(ids: List<Int>) {
        // An empty list runs no delete; each chunk runs as its own statement.
        return ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach(this::deleteByIdsInner)
    }

    @Query("DELETE FROM user WHERE userId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)
}
