/*
 * Stores tour participants and their links to tours, and reads participants either by id or as a
 * live list for one tour. Participant upsert inserts with IGNORE and updates only when the insert
 * reports a clash. Join rows are only ever added, never replaced.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.TourParticipantEntity
import com.solvodex.client.v2.data.models.entity.join.TourAndTourParticipantJoin
import com.solvodex.client.v2.data.models.entity.relation.TourParticipantRelation
import io.reactivex.Observable

@Dao
interface TourParticipantDao {
    /**
     * Returns null when no participant has this id.
     */
    @Transaction
    @Query("SELECT * FROM tour_participant WHERE tour_participant_id = :id")
    fun getById(id: Int): TourParticipantRelation?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourParticipantEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourParticipantEntity>): List<Long>

    @Update
    fun update(e: TourParticipantEntity): Int

    @Transaction
    fun upsert(e: TourParticipantEntity) = insert(e).let { rawId ->
        if (rawId == -1L) {
            update(e)
        }
        e.tourParticipantId
    }

    @Transaction
    fun upsert(e: List<TourParticipantEntity>) = e.map { upsert(it) }

    @Query("DELETE FROM tour_participant")
    fun deleteAll()

    /**
     * A repeated tour-participant pair is skipped; the existing join row stays.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourAndTourParticipantJoin(e: TourAndTourParticipantJoin): Long

    /**
     * Each pair is handled on its own, and the returned list holds -1 at the positions of pairs
     * that already existed.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourAndTourParticipantJoin(e: List<TourAndTourParticipantJoin>): List<Long>

    /**
     * Joins participants to the link table and keeps those linked to the given tour, re-emitting
     * whenever the queried tables change.
     */
    @Transaction
    @Query(
        """SELECT *
FROM tour_participant
JOIN tour_and_tour_participant_join ON tour_and_tour_participant_join.tour_participant_id = tour_participant.tour_participant_id
WHERE tour_id = :id"""
    )
    fun observeTourParticipantsByTourId(id: Int): Observable<List<TourParticipantRelation>>
}
