/*
 * Turns the booking-search domain state into the find-trip screen's item list and add-button flag.
 * mapContent picks items from domain.result and uses domain.selected to mark the chosen booking.
 * mapAddButtonVisibility reads only the result type. A present result takes precedence over the
 * loading flag.
 */
package com.solvodex.client.ui.find_trip_search

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.ui.common.items.SpinnerLoadingItem
import com.solvodex.client.ui.find_trip_search.FindTripSearchScreenContract.DomainState
import com.solvodex.client.ui.find_trip_search.FindTripSearchScreenContract.UiState
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.v2.domain.model.BookingSearch
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class FindTripSearchScreenStateMapper(
    private val commonUiMapper: CommonUiMapper,
    private val resources: Resources,
) :
    ScreenStateMapper<DomainState, UiState> {
    /**
     * Builds the screen state from the domain state; the add button is visible only while a Found
     * result is shown.
     */
    override fun mapState(domain: DomainState): UiState {
        return UiState(
            content = mapContent(domain),
            addButtonVisibility = mapAddButtonVisibility(domain),
        )
    }

    /**
     * Each outcome gets its own list. Found gives a description plus one selectable row per
     * booking. NotFound and BookingRefUsed give one full-screen message. AlreadyExist gives the
     * existing tour card. Other subtypes give nothing.
     */
    private fun mapContent(domain: DomainState): List<Item> {
        return when {
            domain.result.content != null -> {
                when (val found = domain.result.content) {
                    is BookingSearch.Found -> {
                        val items = mutableListOf<Item>()
                        // The text depends on the booking count. With exactly one booking it names
                        // that tour, or shows an empty name if it is null. With two or more it
                        // uses the multi-result string. With an empty list it falls back to the
                        // general description.
                        val description =
                            if (found.bookingNumbers.size == 1) {
                                val selected = found.bookingNumbers.first()
                                resources.getString(
                                    R.string.find_trip_single_result_placeholder,
                                    selected.groupTour.name ?: ""
                            )}
                            else if (found.bookingNumbers.size > 1) {
                                resources.getString(R.string.find_trip_multi_result)
                            } else {
                                resources.getString(R.string.find_trip_description)
                            }
                        items.add(
                            BodyItem(
                                id = DESCRIPTION,
                                text = description,
                                style = R.style.Body1,
                            )
                        )
                        items.addAll(
                            found.bookingNumbers.map {
                                val id = it.id
                                val selectedId = domain.selected?.id
                                // Each row uses the booking id as its item id and carries the
                                // booking as data. The second line is the tour start date, such as
                                // "March 5", or an empty string if the date is null.
                                RowTwoLinesItem(
                                    id = it.id,
                                    icon = when {
                                        // The filled selector appears only when a selection exists
                                        // and its id matches. For example, selected id 7 fills
                                        // only the row with id 7; with no selection every row is
                                        // empty.
                                        selectedId == null || id != selectedId ->
                                            ResourceImage(R.drawable.ic_uikit_selector_empty)
                                        else -> ResourceImage(R.drawable.ic_uikit_selector_selected)
                                    },
                                    header = it.groupTour.name ?: "",
                                    description = it.groupTour.startDate?.toString(FORMATTER) ?: "",
                                    isSelector = true,
                                    data = it,
                                )
                            }
                        )
                        items
                    }
                    is BookingSearch.NotFound -> {
                        // A ghost image is shown with the message supplied by the search result.
                        listOf(
                            FullScreenStateItem(
                                id = ERROR,
                                placeholder = ResourceImage(R.drawable.img_uikit_ghost),
                                description = found.message,
                                null,
                                null,
                            )
                        )
                    }
                    is BookingSearch.BookingRefUsed -> {
                        // This branch uses the same layout as NotFound; only the message comes
                        // from this result type.
                        listOf(
                            FullScreenStateItem(
                                id = ERROR,
                                placeholder = ResourceImage(R.drawable.img_uikit_ghost),
                                description = found.message,
                                null,
                                null,
                            )
                        )
                    }
                    is BookingSearch.AlreadyExist -> {
                        // listOfNotNull drops the card when mapTour returns null, which leaves the
                        // screen empty.
                        listOfNotNull(
                            commonUiMapper.mapTour(
                                found.tourModel.tour,
                                CardActivityItem.Style.SINGLE,
                                found.tourModel.settings,
                            )
                        )
                    }
                    else -> emptyList()
                }
            }
            // The spinner shows only while no content exists, because the content branch is
            // checked first.
            domain.result.loading -> {
                listOf(SpinnerLoadingItem)
            }
            else -> emptyList()
        }
    }

    /**
     * The button is shown for any Found result, even one with no bookings, and hidden while
     * loading, for error results and for AlreadyExist.
     */
    private fun mapAddButtonVisibility(domain: DomainState): Boolean {
        return domain.result.content is BookingSearch.Found
    }

    companion object {
        private const val DESCRIPTION = "description"
        private const val ERROR = "error"
        /**
         * The format is the full month name and the day without a leading zero, fixed to US
         * English whatever the device locale, so the fifth of March renders as "March 5".
         */
        private val FORMATTER = DateTimeFormat.forPattern("MMMM d").withLocale(Locale.US)
    }
}
