/*
 * Room access to currencies as plain entities: reads, chunked deletion and a version-gated upsert.
 * upsert loads the stored id, name and version rows once into a map keyed by id. For each incoming
 * currency it inserts when the id is absent, updates when the version is newer and otherwise
 * leaves the row unchanged. It returns the currency ids in input order within one transaction.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.CurrencyVersionPart
import com.solvodex.client.v2.data.models.entity.toMap

@Dao
interface CurrencyDao {
    @Query(
        """
            SELECT * FROM ${CurrencyEntity.TABLE_NAME}
        """
    )
    fun getAll(): List<CurrencyEntity>

    @Query(
        """
        SELECT * FROM ${CurrencyEntity.TABLE_NAME}
        WHERE ${CurrencyEntity.colId} = :id
    """
    )
    fun getById(id: Int): CurrencyEntity

    @Query(
        """
            SELECT ${CurrencyEntity.colId},
                ${CurrencyEntity.colName},
                ${CurrencyEntity.colVersion}
            FROM ${CurrencyEntity.TABLE_NAME}
        """
    )
    fun getVersionByIds(): List<CurrencyVersionPart>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: CurrencyEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<CurrencyEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(e: CurrencyEntity): Int

    @Query(
        """
        DELETE FROM ${CurrencyEntity.TABLE_NAME}
        WHERE ${CurrencyEntity.colId} IN (:ids)
    """
    )
    fun deleteByIdsInner(ids: List<Int>)

    @Transaction
    fun deleteByIds(ids: List<Int>) {
        // Each chunk holds at most MAX_TRANSACTION_ITEMS ids; for example, 1998 ids give two
        // queries of 999, and an empty list gives none.
        ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }
    }

    /**
     * Example: stored version 4 with incoming 4 or 3 returns the id without writing; incoming 5
     * updates the row. The update's row count is discarded in favour of currencyId.
     */
    fun innerUpsert(e: CurrencyEntity, version: Long?) = when {
        version == null -> insert(e)
        e.version > version -> update(e)
        else -> 0
    }.let { e.currencyId }

    @Transaction
    fun upsert(e: List<CurrencyEntity>): List<Int> = e.run {
        val versions = getVersionByIds().toMap()
        // Inside run the input list is the receiver, so this bare map iterates the incoming
        // currencies.
        map { innerUpsert(it, versions[it.currencyId]) }
    }
}
