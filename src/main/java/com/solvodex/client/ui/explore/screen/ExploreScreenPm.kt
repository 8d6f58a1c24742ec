/*
 * Holds the explore screen's state. Two relays keep whether the search is open and the current
 * query. These are combined with the repository's explore model and the result for that query into
 * a DomainState. uiState first sets progress, then maps the DomainState through the mapper and
 * pushes the result into the hint, visibility, menu and items states. The fragment feeds typed
 * text through queryTextAction and toolbar clicks through onMenuClick; taps on cards navigate
 * according to the card's parcel.
 */
package com.solvodex.client.ui.explore.screen

import com.jakewharton.rxrelay2.BehaviorRelay
import com.solvodex.client.AppScreen
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.Data
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.explore.screen.ExploreScreenContract.DomainState
import com.solvodex.client.ui.explore.screen.ExploreScreenContract.InputData
import com.solvodex.client.ui.explore.screen.ExploreScreenContract.Query
import com.solvodex.client.ui.explore.screen.ExploreScreenContract.UiState
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract
import com.solvodex.client.ui.trip_type.TripTypeScreenContract
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.TripType
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit
import me.dmdev.rxpm.action
import me.dmdev.rxpm.state

class ExploreScreenPm(
    private val dataRepository: DataRepository,
    private val mapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services
) : BaseListPm<InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("Explore")

    val searchHintState = state<String>()
    val searchVisibilityState = state<Boolean>()
    val menuState = state<List<MenuItem>>()

    // a search link opens with its filters and text
    private val searchOpened = BehaviorRelay.createDefault(inputData is InputData.SearchResult)
    /**
     * A search link seeds the query with its filters and text; any other input starts from an
     * empty Query.
     */
    private val query = BehaviorRelay.createDefault(
        (inputData as? InputData.SearchResult)?.let { Query(it.tripTypeIds, it.regionsIds, it.query) } ?: Query()
    )

    /** The typed text; the link's filters stay. */
    val queryTextAction = action<String> {
        // Only the text is replaced, so trip type and region filters from a link survive typing.
        // value!! holds because the relay is created with a default value.
        doOnNext { text -> query.accept(query.value!!.copy(text = text)) }
    }

    private val domainState = state {
        // combineLatest waits until each source has emitted once, then emits again on any change.
        // distinctUntilChanged skips a search for an equal query. switchMap drops the results of a
        // query once a newer one arrives. Each result is paired with its query, so DomainState can
        // record whether that query was empty.
        Observables.combineLatest(
            // the model ends on a missing part (the operator, before the first sync): it is read again at the sync's pace
            dataRepository.observeExploreModel().repeatWhen { it.delay(RELOAD_SECONDS, TimeUnit.SECONDS) },
            searchOpened,
            query.distinctUntilChanged().switchMap { query -> search(query).map { query to it } }
        ) { model, opened, (query, result) -> DomainState(model, result, opened, query.isEmpty()) }
    }

    /**
     * Progress shows while the model is still loading with no content, or while an open search is
     * loading. For example, a loaded catalogue with an open search that is still loading keeps the
     * progress on.
     */
    private val uiState = state {
        domainState.observable
            .doOnNext { progressState accept ((it.model.loading && it.model.content == null) || (it.searchOpened && it.searchResult.loading)) }
            .map { mapper.mapState(it) }
            .doOnNext {
                // Each mapped emission pushes all four states from the same UiState.
                searchHintState accept it.searchHint
                searchVisibilityState accept it.searchVisibility
                menuState accept it.menu
                itemsState accept it.items
            }
    }

    override fun onCreate() {
        super.onCreate()
        // a link to an itinerary opens it over the catalogue
        (inputData as? InputData.Explore)?.itineraryId?.let {
            router.navigateTo(AppScreen.ItineraryDetails(ItineraryDetailsScreenContract.InputData(it)))
        }
    }

    override fun onItemEvent(event: ItemEvent) {
        // Only a tap on an activity card whose parcel is a TripType or an Itinerary navigates; any
        // other event or parcel falls through the when and is ignored.
        when (val parcel = ((event as? ItemClicked)?.item as? CardActivityItem.Activity)?.parcel) {
            is TripType -> router.navigateTo(AppScreen.TripType(TripTypeScreenContract.InputData(parcel.tripTypeId)))
            is Itinerary -> router.navigateTo(AppScreen.ItineraryDetails(ItineraryDetailsScreenContract.InputData(parcel.itineraryId)))
        }
    }

    /** Closing the search drops its text and filters, so the catalogue shows again. */
    fun onMenuClick(id: String) {
        // Ids other than the two menu ids are ignored.
        when (id) {
            ExploreScreenStateMapper.SEARCH -> searchOpened.accept(true)
            ExploreScreenStateMapper.CLOSE_SEARCH -> {
                searchOpened.accept(false)
                // With the query reset, search emits an empty result and the switchMap drops any
                // search still running.
                query.accept(Query())
            }
        }
    }

    /**
     * The server's (offline: the cache's) matches for the text, or the whole catalogue for filters
     * alone, narrowed to the query's trip types and regions.
     */
    private fun search(query: Query): Observable<Data<List<Itinerary>>> = when {
        // An empty query searches nothing: it emits a single Data() and the mapper shows the
        // catalogue.
        query.isEmpty() -> Observable.just(Data())
        // Filters without text reuse the explore model: the itineraries of all regions, each kept
        // once by id, since one itinerary can sit in several regions.
        query.text.isNullOrEmpty() -> dataRepository.observeExploreModel().map { model ->
            Data(model.content?.regions?.flatMap { it.itineraries }?.distinctBy { it.itineraryId }, model.loading, model.error)
        }
        else -> dataRepository.search(query.text.orEmpty())
    }.map { result ->
        Data(result.content?.filter { query.matches(it) }, result.loading, result.error)
    }

    /**
     * A null or empty filter lets everything through. Otherwise the itinerary needs at least one
     * listed trip type and at least one listed region, and both conditions must hold. Example:
     * tripTypeIds [2] with regionsIds null keeps any itinerary that has trip type 2, in any
     * region.
     */
    private fun Query.matches(itinerary: Itinerary) =
        (tripTypeIds.isNullOrEmpty() || itinerary.tripTypes.orEmpty().any { it.tripTypeId in tripTypeIds }) &&
            (regionsIds.isNullOrEmpty() || itinerary.regions.orEmpty().any { it.regionId in regionsIds })

    companion object {
        /** The pace of the catalogue's sync (SyncRepository.pollData). */
        const val RELOAD_SECONDS = 15L
    }
}
