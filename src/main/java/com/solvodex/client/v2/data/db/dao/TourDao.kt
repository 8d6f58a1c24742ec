/*
 * Persists tours and serves them as full TourRelation graphs or as slim date rows, each either
 * once or as an RxJava stream that re-emits when the queried tables change. Incoming lists are
 * written by upsert, which snapshots every stored id and version with one query. innerUpsert then
 * inserts missing tours and updates only those whose version rose. Several read methods differ
 * only in name and run the same whole-table query.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.TourDatesEntity
import com.solvodex.client.v2.data.models.entity.TourEntity
import com.solvodex.client.v2.data.models.entity.TourVersionPart
import com.solvodex.client.v2.data.models.entity.relation.TourRelation
import com.solvodex.client.v2.data.models.entity.toMap
import io.reactivex.Observable

/**
 * Room DAO for Tour rows. The tour table holds only the user's tours, so the "ByUserId" queries read
 * every row.
 */
@Dao
interface TourDao {
    @Transaction
    @Query("SELECT * FROM Tour")
    fun getAll(): List<TourRelation>

    @Transaction
    @Query("SELECT * FROM Tour WHERE tourId = :id")
    fun getById(id: Int): TourRelation

    /**
     * Emits again whenever the observed tables change; nothing is emitted while no tour has this id.
     */
    @Transaction
    @Query("SELECT * FROM Tour WHERE tourId = :id")
    fun observeById(id: Int): Observable<TourRelation>

    @Query("SELECT tourId, version FROM Tour")
    fun getVersionByIds(): List<TourVersionPart>

    @Query("delete FROM Tour WHERE tourId IN(:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true, so a missing id needs no null check.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM Tour WHERE tourId = :id)")
    fun isTourExists(id: Int): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: TourEntity): Long

    @Update
    fun update(e: TourEntity): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: List<TourEntity>): List<Long>

    /**
     * Stored versions are read before any write, so a tour listed twice with a new id is inserted
     * twice and REPLACE keeps the later copy.
     */
    @Transaction
    fun upsert(e: List<TourRelation>) = getVersionByIds().toMap().let { idVersion ->
        e.map { innerUpsert(it.tour, idVersion[it.tour.tourId]) }
    }

    /**
     * A missing stored version means insert. Otherwise update runs only for a strictly higher
     * version: with stored 2, an incoming 3 updates and an incoming 2 is skipped. The tour id is
     * returned in both cases.
     */
    @Transaction
    fun innerUpsert(e: TourEntity, version: Long?): Int {
        if (version == null) {
            insert(e)
        } else if (e.version > version) {
            update(e)
        }
        return e.tourId
    }

    /**
     * Only the id, date and location-sharing columns are read, so full relations are not loaded.
     */
    @Query("SELECT tourId, locationSharing, startDate, startDatetime, endDate, positionTrackStartDatetime, positionTrackEndDatetime FROM Tour")
    fun getAllTourDates(): List<TourDatesEntity>

    @Transaction
    @Query("SELECT * FROM Tour")
    fun observeAll(): Observable<List<TourRelation>>

    @Query("SELECT tourId, locationSharing, startDate, startDatetime, endDate, positionTrackStartDatetime, positionTrackEndDatetime FROM Tour")
    fun observeTourDatesByUserId(): Observable<List<TourDatesEntity>>

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // Delete in batches of at most 999 ids per query
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }

    @Transaction
    @Query("SELECT * FROM Tour")
    fun getByUserId(): List<TourRelation>

    @Transaction
    @Query("SELECT * FROM Tour")
    fun observeByUserId(): Observable<List<TourRelation>>

    @Query("SELECT tourId, locationSharing, startDate, startDatetime, endDate, positionTrackStartDatetime, positionTrackEndDatetime FROM Tour")
    fun observeAllToursDates(): Observable<List<TourDatesEntity>>

    /**
     * Emits full tour rows for the given ids; ids with no row are simply absent from the list.
     */
    @Query("SELECT * FROM Tour WHERE tourId IN (:ids)")
    fun observeTours(ids: List<Int>): Observable<List<TourRelation>>

    /**
     * Counts the stored tours.
     */
    @Query("SELECT count(version) FROM Tour")
    fun count(): Int

    @Query("DELETE FROM Tour")
    fun deleteAll()
}
