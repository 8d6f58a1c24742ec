/*
 * Keeps selection rows for tour time slots and lets callers watch them per tour or per tour and
 * slot; Room re-emits each list whenever the table changes.
 */
package com.solvodex.client.v2.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import io.reactivex.Observable

@Dao
interface TourTimeSlotSelectionDao {

    /**
     * A row that conflicts with an existing one replaces it, so saving a selection again
     * overwrites the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: TourTimeSlotSelectionEntity)

    @Query("DELETE FROM tour_time_slot_selection")
    fun deleteAll()

    @Query("""SELECT * FROM tour_time_slot_selection WHERE tour_id = :tourId""")
    fun observeByTourId(tourId: Int): Observable<List<TourTimeSlotSelectionEntity>>

    @Query("""SELECT * FROM tour_time_slot_selection WHERE tour_id = :tourId AND time_slot_id = :slotId""")
    fun observeBySlotId(tourId: Int, slotId: Int): Observable<List<TourTimeSlotSelectionEntity>>

}
