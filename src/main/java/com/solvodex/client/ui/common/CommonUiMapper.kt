package com.solvodex.client.ui.common

import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.SettingsImage
import com.solvodex.client.v2.domain.model.Tour

/**
 * Rows and cards several screens build the same way.
 */
interface CommonUiMapper {
    /** A card of the tour; null when there are no image settings to show its cover with. */
    fun mapTour(tour: Tour, style: CardActivityItem.Style, settings: SettingsImage?): Item?

    /** A card of a catalogue itinerary with its price; its id is [id] (an itinerary may be listed twice). */
    fun mapItinerary(id: Any, itinerary: Itinerary, settings: SettingsImage): Item

    /** [count] placeholder rows shown while rows load. */
    fun mapRowLoadings(count: Int): List<Item>
}
