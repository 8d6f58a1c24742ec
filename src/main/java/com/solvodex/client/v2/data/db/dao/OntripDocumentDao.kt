/*
 * Room access for on-trip documents, with version-checked bulk upsert, reads and chunked delete.
 * upsert loads all stored id and version pairs once, then for each incoming document inserts it
 * when the id is unknown and updates it only when its version is higher.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.OntripDocumentEntity
import com.solvodex.client.v2.data.models.entity.OntripDocumentVersionPart
import com.solvodex.client.v2.data.models.entity.toMap

@Dao
interface OntripDocumentDao {

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: OntripDocumentEntity): Long

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insert(e: List<OntripDocumentEntity>): List<Long>

    @Update(onConflict = OnConflictStrategy.FAIL)
    fun update(e: OntripDocumentEntity): Int

    /**
     * Returns one id per input, in input order.
     */
    fun upsert(e: List<OntripDocumentEntity>): List<Int> = getVersionByIds().toMap().let { versions ->
        e.map { innerUpsert(it, versions[it.ontripDocumentId]) } }

    /**
     * With stored version 2, incoming 3 updates, while 2 or 1 writes nothing. ontripDocumentId is
     * returned in every case and the insert rowid is discarded, so ids come from the entity, not
     * from SQLite.
     */
    fun innerUpsert(e: OntripDocumentEntity, version: Long?): Int =
            e.also { if (version == null) insert(e) else if (e.version > version) update(e) }.ontripDocumentId

    @Query("SELECT * FROM tbOntripDocument")
    fun getAll(): List<OntripDocumentEntity>

    @Query("SELECT * FROM tbOntripDocument WHERE ontripDocumentId = :id")
    fun getById(id: Int): OntripDocumentEntity?

    @Query("SELECT ontripDocumentId, version FROM tbOntripDocument")
    fun getVersionByIds(): List<OntripDocumentVersionPart>

    @Query("DELETE FROM tbOntripDocument WHERE ontripDocumentId IN (:ids)")
    fun deleteByIdsInner(ids: List<Int>)

    // SQLite allows at most 999 bound parameters per statement
    fun deleteByIds(ids: List<Int>) = ids.chunked(CuratedDatabase.MAX_TRANSACTION_ITEMS).forEach { deleteByIdsInner(it) }

}
