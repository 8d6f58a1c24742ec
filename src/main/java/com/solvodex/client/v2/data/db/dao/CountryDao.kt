/*
 * Room access to countries: reads with relations, a version-gated upsert, chunked deletion and
 * inserts into the region-country join table. upsert reads the stored id, name and version once
 * into a map keyed by id. It then inserts unknown ids, updates ids whose incoming version is
 * greater and skips the rest, returning country ids in input order. Unlike the activity upsert,
 * the map is not updated during the loop.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.CountryEntity
import com.solvodex.client.v2.data.models.entity.CountryVersionPart
import com.solvodex.client.v2.data.models.entity.toMap
import com.solvodex.client.v2.data.models.entity.join.RegionAndCountryJoin
import com.solvodex.client.v2.data.models.entity.relation.CountryRelation

@Dao
interface CountryDao {
    @Transaction
    @Query(
        """
            SELECT * FROM ${CountryEntity.TABLE_NAME}
        """
    )
    fun getAll(): List<CountryRelation>

    @Transaction
    @Query(
        """
            SELECT * FROM ${CountryEntity.TABLE_NAME} 
            WHERE ${CountryEntity.colId} = :id
        """
    )
    fun getById(id: Int): CountryRelation

    @Query(
        """
            SELECT ${CountryEntity.colId},
                ${CountryEntity.colName},
                ${CountryEntity.colVersion}
            FROM ${CountryEntity.TABLE_NAME}
        """
    )
    fun getVersionByIds(): List<CountryVersionPart>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: CountryEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<CountryEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(e: CountryEntity): Int

    @Query(
        """
        DELETE FROM ${CountryEntity.TABLE_NAME}
        WHERE ${CountryEntity.colId} IN (:ids)
    """
    )
    fun deleteByIdsInner(ids: List<Int>)

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }

    /**
     * Example: stored version 2 and incoming 7 updates the row; incoming 2 returns the id without
     * writing; an id missing from the map is inserted.
     */
    fun innerUpsert(e: CountryEntity, version: Long?) = when {
        version == null -> insert(e)
        e.version > version -> update(e)
        else -> 0
    }.let { e.countryId }

    @Transaction
    fun upsert(e: List<CountryRelation>): List<Int> {
        // The map is read-only for the whole loop, so every entry in e is compared with the
        // version stored before this call.
        val versions = getVersionByIds().toMap()
        // If one call holds the same unstored id twice, both copies take the insert branch, and
        // IGNORE keeps the first whatever their versions.
        return e.map { innerUpsert(it.country, versions[it.country.countryId]) }
    }

    /**
     * IGNORE skips a join row that conflicts with an existing one instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertRegionAndCountryJoin(e: RegionAndCountryJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertRegionAndCountryJoin(e: List<RegionAndCountryJoin>): List<Long>
}
