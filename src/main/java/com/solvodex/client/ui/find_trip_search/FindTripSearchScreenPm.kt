/*
 * Drives the trip search. searchAction loads bookings into domainState, a tap on a result row
 * stores that booking as the selection, and addTripAction saves the selected booking and leaves
 * the screen. Every domainState change passes through the mapper into itemsState and
 * addButtonVisibleState, which the screen binds. progressState guards the add request against
 * repeated taps.
 */
package com.solvodex.client.ui.find_trip_search

import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.ui.find_trip_search.FindTripSearchScreenContract.DomainState
import com.solvodex.client.ui.find_trip_search.FindTripSearchScreenContract.UiState
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract
import com.solvodex.client.v2.domain.model.BookingCreate
import com.solvodex.client.v2.domain.model.BookingNumber
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.Observable
import me.dmdev.rxpm.action
import me.dmdev.rxpm.skipWhileInProgress
import me.dmdev.rxpm.state

class FindTripSearchScreenPm(
    private val dataRepository: DataRepository,
    private val mapper: ScreenStateMapper<DomainState, UiState>,
    inputData: IOData.EmptyInput,
    services: Services
) : BaseListPm<IOData.EmptyInput>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("FindTripSearch")

    /** Whether the button that adds the chosen booking's tour is shown. */
    val addButtonVisibleState = state(false)

    private val domainState = state(DomainState(Data(), null))

    /** Looks a booking reference up; an empty one sends nothing, a new one drops the choice. */
    val searchAction = action<String> {
        // For example, "  AB12 " is searched as "AB12", while blank input stops here. switchMap
        // drops the results of an earlier search once a newer one starts.
        map { it.trim() }
            .filter { it.isNotEmpty() }
            .switchMap { dataRepository.searchBooking(it) }
            .doOnNext { domainState accept DomainState(it, null) }
    }

    /** Joins the tour of the chosen booking number; the trips then hold it, and the flow goes back to them. */
    val addTripAction = action<Unit> {
        // Taps that arrive while progressState is true are dropped, so only one save runs at a
        // time.
        skipWhileInProgress(progressState)
            .flatMap {
                // With nothing selected the tap ends silently: there is no request and no progress
                // change.
                val selected = domainState.value.selected ?: return@flatMap Observable.empty<BookingCreate>()
                // Progress is raised on subscribe and lowered on success, error or disposal alike.
                // Created and AlreadyExist both count as success. A used reference shows its
                // message only when it has one, and an error falls back to a generic string.
                dataRepository.saveBookingRef(selected.id, selected.groupTour.id)
                    .doOnSubscribe { progressState accept true }
                    .doFinally { progressState accept false }
                    .toObservable()
            }
            .doOnNext { result ->
                when (result) {
                    is BookingCreate.Created, is BookingCreate.AlreadyExist -> router.back()
                    is BookingCreate.BookingRefUsed -> result.message?.let { messageCommand accept it }
                    is BookingCreate.Error -> messageCommand accept (result.message ?: services.resources.getString(R.string.find_trip_add_error))
                }
            }
    }

    private val uiState = state {
        domainState.observable
            .map { mapper.mapState(it) }
            .doOnNext {
                // Items and button visibility come from the same mapped state, so they always
                // change together.
                itemsState accept it.content
                addButtonVisibleState accept it.addButtonVisibility
            }
    }

    override fun onItemEvent(event: ItemEvent) {
        if (event !is ItemClicked) return
        // Only clicks matter: a booking row selects its number and a card opens its tour's
        // details. Selecting copies the state, so the search result stays and only the choice
        // changes, which re-runs the mapper.
        val item = event.item
        (item as? RowTwoLinesItem)?.data?.let { it as? BookingNumber }?.let { domainState accept domainState.value.copy(selected = it) }
        ((item as? CardActivityItem.Activity)?.parcel as? Tour)?.let {
            // Card clicks navigate without changing the selection.
            router.navigateTo(AppScreen.TourDetails(TourDetailsScreenContract.InputData(it.tourId)))
        }
    }
}
