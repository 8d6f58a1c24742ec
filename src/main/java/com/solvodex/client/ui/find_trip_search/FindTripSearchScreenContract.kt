package com.solvodex.client.ui.find_trip_search

import com.solvodex.client.base.Data
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.BookingNumber
import com.solvodex.client.v2.domain.model.BookingSearch

/**
 * Search of a trip by booking number: the search result and the chosen booking.
 */
interface FindTripSearchScreenContract {
    /**
     * selected stays null until a result row is tapped, and every new search result resets it to
     * null.
     */
    data class DomainState(
        val result: Data<BookingSearch>,
        val selected: BookingNumber?
    ) : State.Domain

    /**
     * addButtonVisibility drives the add button's visibility.
     */
    data class UiState(
        val content: List<Item>,
        val addButtonVisibility: Boolean
    ) : State.Ui
}
