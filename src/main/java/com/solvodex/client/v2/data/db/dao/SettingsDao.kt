/*
 * Reads and writes Settings rows, choosing update or insert by whether the entity carries an id.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.SettingsEntity

@Dao
interface SettingsDao {
    @Query("SELECT * FROM Settings")
    fun getAll(): List<SettingsEntity>

    @Query("SELECT * FROM Settings WHERE settings_id = :id")
    fun getById(id: Int): SettingsEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: SettingsEntity): Long

    @Update
    fun update(e: SettingsEntity): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<SettingsEntity>): List<Long>

    /**
     * A null entity returns -1. With an id, update runs and that id is returned even if no row
     * matched. Without an id, the IGNORE insert's row id is returned, which is -1 when the insert
     * is skipped.
     */
    fun upsert(e: SettingsEntity?) = e?.let {
        e.settingsId?.let { id ->
            update(e)
            id
        } ?: insert(e).toInt()
    } ?: -1

    fun upsert(e: List<SettingsEntity>) = e.map { upsert(it) }
}
