/*
 * Stores trip types and their links to itineraries. Trip types can be watched or read in full,
 * checked for existence, and synced in bulk against a stored version per row. A list upsert
 * inserts unknown ids and updates known ones only when the incoming version is higher. Deletion by
 * ids runs as a series of chunked statements.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.TripTypeEntity
import com.solvodex.client.v2.data.models.entity.TripTypeVersionPart
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndTripTypeJoin
import com.solvodex.client.v2.data.models.entity.toMap
import io.reactivex.Observable

@Dao
interface TripTypeDao {

    /**
     * Room re-emits the full list whenever the trip_type table changes.
     */
    @Query("SELECT * FROM trip_type")
    fun observableAll(): Observable<List<TripTypeEntity>>

    @Query("SELECT * FROM trip_type")
    fun getAll(): List<TripTypeEntity>

    @Query("SELECT * FROM trip_type WHERE tripTypeId = :id")
    fun getById(id: Int): TripTypeEntity?

    @Query("SELECT EXISTS(SELECT * FROM trip_type WHERE tripTypeId = :id)")
    fun isTripTypeExists(id: Int): Boolean

    @Query("SELECT tripTypeId, version FROM trip_type")
    fun getVersionByIds(): List<TripTypeVersionPart>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TripTypeEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TripTypeEntity): Long

    @Update
    fun update(e: TripTypeEntity): Int

    @Transaction
    fun upsert(e: List<TripTypeEntity>): List<Int> {
        // The id-to-version map is read once per call, so its lookups match the state at the start
        // of the transaction.
        val map = getVersionByIds().toMap()
        return e.map { innerUpsert(it, map[it.tripTypeId]) }
    }

    @Transaction
    fun innerUpsert(e: TripTypeEntity, version: Long?): Int {
        // With stored version 5, an incoming version of 6 updates the row, and 5 or lower is
        // ignored; with no stored version the entity is inserted.
        when (version) {
            null -> insert(e)
            else -> if (e.version > version) {
                update(e)
            }
        }
        return e.tripTypeId
    }

    // Deleted in chunks to stay under SQLite's bound-parameter limit
    fun deleteByIds(ids: List<Int>) {
        // An empty id list runs no query; each chunk is deleted by a separate statement.
        return ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach(this::deleteByIdsInner)
    }

    @Query("DELETE FROM trip_type WHERE tripTypeId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndTripTypeJoin(e: ItineraryAndTripTypeJoin): Long

    /**
     * Links that already exist are skipped and returned as -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItineraryAndTripTypeJoin(e: List<ItineraryAndTripTypeJoin>): List<Long>
}
