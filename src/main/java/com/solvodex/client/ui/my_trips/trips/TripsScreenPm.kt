/*
 * Drives the trips list. It combines the repository's sync-progress flag with the trips model into
 * one domain state. Each domain state sets the progress flag, passes through the injected mapper,
 * and the mapped items go into the base list's items state. Refresh starts a sync; add-trip opens
 * trip search. A tapped tour card, or a tour id in the input, opens that tour's details. The
 * progress state fed from isSyncing is also what the refresh action checks before it starts
 * another sync.
 */
package com.solvodex.client.ui.my_trips.trips

import com.solvodex.client.AppScreen
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.domain.repository.SyncRepository
import io.reactivex.Observable
import me.dmdev.rxpm.action
import me.dmdev.rxpm.skipWhileInProgress
import me.dmdev.rxpm.state

class TripsScreenPm(
    dataRepository: DataRepository,
    private val syncRepository: SyncRepository,
    private val mapper: ScreenStateMapper<TripsScreenContract.DomainState, TripsScreenContract.UiState>,
    inputData: TripsScreenContract.InputData,
    services: Services
) : BaseListPm<TripsScreenContract.InputData>(inputData, services), AnalyticsScreen {

    /**
     * Names the screen for analytics under a fixed name.
     */
    override val screenEvent: ScreenEvent
        get() = ScreenEvent("MyTrips")

    /** Pull to refresh; a pull while a sync runs is dropped. */
    val refreshAction = action<Unit> {
        // The gate is progressState, which follows the repository's sync flag, so a pull while any
        // sync runs is skipped. The Completable becomes an Observable that completes without
        // emitting.
        skipWhileInProgress(progressState)
            .flatMap { syncRepository.syncData().toObservable<Unit>() }
    }

    val addTripAction = action<Unit> {
        // Only navigates; whatever the search flow adds reaches this list through the observed
        // trips model.
        doOnNext { router.navigateTo(AppScreen.FindTripSearch) }
    }

    private val domainState = state {
        // combineLatest emits nothing until both sources have emitted once. After that, a change
        // in either source emits a new DomainState.
        Observable.combineLatest(syncRepository.observeSyncProgress(), dataRepository.observeTripsModel()) { syncing, model ->
            TripsScreenContract.DomainState(syncing, model)
        }
    }

    private val uiState = state {
        // The progress flag is set before mapping, so the flag and the items come from the same
        // domain state.
        domainState.observable
            .doOnNext { progressState accept it.isSyncing }
            .map { mapper.mapState(it) }
            .doOnNext { itemsState accept it.items }
    }

    override fun onCreate() {
        super.onCreate()
        // A tour id in the input opens its details on creation, on top of the list.
        inputData.tourId?.let { openTour(it) }
    }

    override fun onItemEvent(event: ItemEvent) {
        // Only clicks on activity cards whose parcel is a Tour open anything. Other events, items
        // or parcels are ignored.
        if (event is ItemClicked) ((event.item as? CardActivityItem.Activity)?.parcel as? Tour)?.let { openTour(it.tourId) }
    }

    private fun openTour(tourId: Int) {
        // Passes only the tour id, unlike the flow's TourDetails input, which also names a
        // pre-trip item, a day, a slot and an activity.
        router.navigateTo(AppScreen.TourDetails(TourDetailsScreenContract.InputData(tourId)))
    }
}
