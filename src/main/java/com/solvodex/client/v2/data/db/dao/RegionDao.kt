/*
 * Stores Region rows and reads them back as RegionRelation objects, either once or as an RxJava
 * stream that re-emits when the queried tables change. Writes go through upsert. It reads every
 * stored id and version once, then inserts each region that is absent or updates it only when the
 * incoming version is higher. Deletion by id runs in chunks inside a single transaction, and join
 * rows to itineraries are inserted with replace semantics.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.RegionEntity
import com.solvodex.client.v2.data.models.entity.RegionVersionPart
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndRegionJoin
import com.solvodex.client.v2.data.models.entity.relation.RegionRelation
import com.solvodex.client.v2.data.models.entity.toMap
import io.reactivex.Observable

@Dao
interface RegionDao {
    @Transaction
    @Query("SELECT * FROM Region")
    fun getAll(): List<RegionRelation>

    @Transaction
    @Query("SELECT * FROM Region WHERE regionId = :id")
    fun getById(id: Int): RegionRelation

    /**
     * Feeds upsert with every stored id and its version in one pass, so upsert needs no lookup per
     * row.
     */
    @Query("SELECT regionId, version FROM Region")
    fun getVersionByIds(): List<RegionVersionPart>

    @Query("delete FROM Region WHERE regionId IN(:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: RegionEntity): Long

    @Update
    fun update(e: RegionEntity): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: List<RegionEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItineraryAndRegionJoin(e: ItineraryAndRegionJoin): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItineraryAndRegionJoin(e: List<ItineraryAndRegionJoin>): List<Long>

    @Transaction
    @Query("SELECT * FROM Region")
    fun observableAll(): Observable<List<RegionRelation>>

    /**
     * Versions are read once before the loop, so two entries with the same new id both take the
     * insert path and REPLACE keeps the later one.
     */
    @Transaction
    fun upsert(e: List<RegionRelation>) = getVersionByIds().toMap().let { idVersion ->
        e.map { innerUpsert(it.region, idVersion[it.region.regionId]) }
    }

    @Transaction
    fun innerUpsert(e: RegionEntity, version: Long?): Int {
        if (version == null) {
            insert(e)
        } else if (e.version > version) {
            update(e)
        }
        return e.regionId
    }

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // Delete in batches of at most 999 ids per query
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }
}
