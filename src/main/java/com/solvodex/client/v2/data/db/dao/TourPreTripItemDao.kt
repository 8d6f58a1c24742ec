/*
 * Stores tour pre-trip items and the join rows that link them to tours, and reads them back as
 * relations. Items are written with an insert-then-update upsert. The link to a tour lives only in
 * the join table, so an item appears in observeByPreTripItemTypeId only after its join row is also
 * inserted.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.solvodex.client.v2.data.models.entity.TourPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.join.TourAndTourPreTripItemJoin
import com.solvodex.client.v2.data.models.entity.relation.TourPreTripItemRelation
import io.reactivex.Observable

@Dao
interface TourPreTripItemDao {

    /**
     * The transaction makes Room load the relation's linked rows from the same database state as
     * the item itself.
     */
    @Transaction
    @Query("SELECT * FROM tour_pre_trip_item WHERE tourPreTripItemId = :id")
    fun getById(id: Int): TourPreTripItemRelation?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: TourPreTripItemEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(e: List<TourPreTripItemEntity>): List<Long>

    @Update
    fun update(e: TourPreTripItemEntity): Int

    @Transaction
    fun upsert(e: TourPreTripItemEntity): Int {
        // A -1 from the conflict-ignoring insert means the row already exists, so it is updated in
        // place instead.
        if (insert(e) == -1L) {
            update(e)
        }
        return e.tourPreTripItemId
    }

    @Transaction
    fun upsert(e: List<TourPreTripItemEntity>): List<Int> {
        return e.map { upsert(it) }
    }

    @Query("DELETE FROM tour_pre_trip_item")
    fun deleteAll()

    /**
     * Keeps only items joined to the given tour whose pre-trip item has the given type; items
     * lacking a tbPreTripItem row drop out through the inner join, and Room re-emits the list when
     * the queried tables change.
     */
    @Transaction
    @Query(
        """
        SELECT pti.* FROM tour_pre_trip_item pti
        INNER JOIN tour_and_tour_pre_trip_item_join tti ON tti.tourPreTripItemId = pti.tourPreTripItemId
        INNER JOIN tbPreTripItem pi ON pi.preTripItemId = pti.preTripItemId
        WHERE tti.tourId = :tourId AND pi.preTripItemTypeId = :preTripItemTypeId
         """
    )
    fun observeByPreTripItemTypeId(
        tourId: Int,
        preTripItemTypeId: Int
    ): Observable<List<TourPreTripItemRelation>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourAndTourPreTripItemJoin(e: TourAndTourPreTripItemJoin): Long

    /**
     * A link that already exists is skipped and reported as -1 rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTourAndTourPreTripItemJoin(e: List<TourAndTourPreTripItemJoin>): List<Long>
}
