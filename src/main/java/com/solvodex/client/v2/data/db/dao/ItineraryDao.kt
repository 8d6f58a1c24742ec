/*
 * Room access for itineraries: version-checked bulk upsert, single, bulk and region reads,
 * observable streams and chunked deletes. upsert reads every stored id and version once, then
 * writes only the itinerary row of each relation and leaves its related rows untouched here.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.ItineraryEntity
import com.solvodex.client.v2.data.models.entity.ItineraryVersionPart
import com.solvodex.client.v2.data.models.entity.relation.ItineraryRelation
import com.solvodex.client.v2.data.models.entity.toMap

import io.reactivex.Observable

@Dao
interface ItineraryDao {

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: ItineraryEntity): Long

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: List<ItineraryEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: ItineraryEntity): Int

    /**
     * The version map is built before the loop, so entries sharing an id are each compared with
     * the stored version, not with each other; the result holds one id per input, in input order.
     */
    fun upsert(e: List<ItineraryRelation>): List<Int> =
            getVersionByIds().toMap().let { versions -> e.map { innerUpsert(it.itinerary, versions[it.itinerary.itineraryId]) } }

    /**
     * An unknown id inserts; a known id updates only when the incoming version is strictly
     * greater. For example, with stored version 3, incoming 4 updates, while incoming 3 or 2
     * writes nothing. The entity's own itineraryId is returned in every case, and the insert rowid
     * is discarded.
     */
    fun innerUpsert(e: ItineraryEntity, version: Long?): Int =
            e.also { if (version == null) insert(e) else if (e.version > version) update(e) }.itineraryId

    @Query("SELECT itineraryId, version FROM tbItinerary")
    fun getVersionByIds(): List<ItineraryVersionPart>

    @Transaction
    @Query("SELECT * FROM tbItinerary")
    fun getAll(): List<ItineraryRelation>

    /**
     * Unlike observeById, this stream emits even when the table is empty, as an empty list.
     */
    @Transaction
    @Query("SELECT * FROM tbItinerary")
    fun observableAll(): Observable<List<ItineraryRelation>>

    /**
     * Emits again whenever the observed tables change; nothing is emitted while no itinerary has
     * this id.
     */
    @Transaction
    @Query("SELECT * FROM tbItinerary WHERE itineraryId = :id")
    fun observeById(id: Int): Observable<ItineraryRelation>

    @Transaction
    @Query("SELECT * FROM tbItinerary WHERE itineraryId = :id")
    fun getById(id: Int): ItineraryRelation?

    @Transaction
    @Query("SELECT * FROM tbItinerary WHERE itineraryId IN (:ids)")
    fun getByIds(ids: List<Int>): List<ItineraryRelation>


    /**
     * COUNT > 0 yields 1 or 0, which Room maps to true or false.
     */
    @Query("SELECT COUNT(itineraryId) > 0 FROM tbItinerary WHERE itineraryId = :id")
    fun isItineraryExists(id: Int): Boolean

    /**
     * The LEFT JOIN with coalesce makes itineraries without any region link match regionId 0.
     * DISTINCT keeps one row per itinerary when several join rows match.
     */
    @Transaction
    @Query("""SELECT DISTINCT tbItinerary.* FROM tbItinerary
        LEFT JOIN ItineraryAndRegionJoin ON ItineraryAndRegionJoin.itineraryId = tbItinerary.itineraryId
        WHERE coalesce(ItineraryAndRegionJoin.regionId, 0) = :regionId""")
    fun getByRegionId(regionId: Int): List<ItineraryRelation>

    @Query("DELETE FROM tbItinerary WHERE itineraryId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    // SQLite allows at most 999 bound parameters per statement
    fun deleteByIds(ids: List<Int>) = ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }

}
