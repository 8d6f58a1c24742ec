package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.ShowType

/**
 * One day of a tour; [tourTimeSlots] are in timeline order.
 */
data class TourDay(
    val tourDayId: Int,
    val daySpan: Int,
    val sequence: Int,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    val imageEmbedded: Image?,
    val type: ShowType?,
    val kmlFile: String?,
    val tourTimeSlots: List<TourTimeSlot>?
) {

    /**
     * The number of the slot among the day's slots that show on the map (0 for the first), as
     * printed on its pins; -1 for a slot without located activities.
     */
    fun getSlotDisplayIndex(slot: TourTimeSlot): Int = tourTimeSlots.orEmpty()
        .filter { it.hasActivitiesWithCoordinates }
        .indexOfFirst { it.tourTimeSlotId == slot.tourTimeSlotId }

    /**
     * Counts located activities across all slots, where a slot with null activities counts 0. For
     * example, slots with 2, none and 3 located activities give 5.
     */
    fun getActivitiesWithCoordinatesCount(): Int = tourTimeSlots.orEmpty()
        .sumOf { it.activitiesWithCoordinates?.size ?: 0 }
}
