/*
 * Writes support contacts and the join rows that tie them to tour operators. The single-row path
 * replaces existing rows, while the list insert skips them.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.SupportContactEntity
import com.solvodex.client.v2.data.models.entity.join.TourOperatorAndSupportContactJoin

@Dao
interface SupportContactDao {

    @Query("SELECT * FROM support_contact WHERE support_contact_id = :id")
    fun getById(id: Int): SupportContactEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(e: SupportContactEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<SupportContactEntity>): List<Long>

    @Update
    fun update(e: SupportContactEntity)

    /**
     * Removes only the operator's join rows; the contacts themselves stay in support_contact.
     */
    @Query("DELETE FROM tour_operator_and_support_contact_join WHERE tour_operator_id = :operatorId")
    fun deleteByTourOperatorId(operatorId: Int)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourOperatorAndSupportContactJoin(e: TourOperatorAndSupportContactJoin): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourOperatorAndSupportContactJoin(e: List<TourOperatorAndSupportContactJoin>): List<Long>

    /**
     * Always goes through the REPLACE insert, so an existing contact is overwritten. The returned
     * value is the inserted row id converted to Int, not a value read from the entity.
     */
    @Transaction
    fun upsert(e: SupportContactEntity) = insert(e).toInt()

    @Transaction
    fun upsert(e: List<SupportContactEntity>) = e.map { upsert(it) }
}
