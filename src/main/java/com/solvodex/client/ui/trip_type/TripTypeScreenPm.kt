/*
 * Loads a trip type and its itineraries for TripTypeScreen. domainState re-reads the repository on
 * a timer and merges in the model it already holds. uiState maps each result through the mapper
 * and pushes the title and items into the states the screen binds. A tap on an itinerary card
 * opens that itinerary's details.
 */
package com.solvodex.client.ui.trip_type

import com.solvodex.client.AppScreen
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.base.merge
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.explore.screen.ExploreScreenPm
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.repository.DataRepository
import me.dmdev.rxpm.State
import me.dmdev.rxpm.state
import java.util.concurrent.TimeUnit

class TripTypeScreenPm(
    private val dataRepository: DataRepository,
    private val mapper: ScreenStateMapper<TripTypeScreenContract.DomainState, TripTypeScreenContract.UiState>,
    inputData: TripTypeScreenContract.InputData,
    services: Services
) : BaseListPm<TripTypeScreenContract.InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("TripType")

    /**
     * This has no initial value, so the toolbar gets a title only once the first model is mapped.
     */
    val titleState = state<String>()

    /**
     * Each time observeTripTypeModel completes, it is subscribed again after RELOAD_SECONDS. Every
     * result is merged with the model this state already holds, which is null on the first
     * emission.
     */
    private val domainState: State<TripTypeScreenContract.DomainState> = state {
        // read once: read again at the sync's pace, which may bring its itineraries later, keeping what is shown meanwhile
        dataRepository.observeTripTypeModel(inputData.tripTypeId)
            .repeatWhen { it.delay(ExploreScreenPm.RELOAD_SECONDS, TimeUnit.SECONDS) }
            .map { TripTypeScreenContract.DomainState(it merge domainState.valueOrNull?.model) }
    }

    /**
     * The spinner shows only while loading with nothing to show yet, so a reload over existing
     * content keeps it hidden.
     */
    private val uiState = state {
        domainState.observable
            .doOnNext { progressState accept (it.model.loading && it.model.content == null) }
            .map { mapper.mapState(it) }
            .doOnNext {
                // The mapped state is split into the toolbar title and the list items.
                titleState accept it.title
                itemsState accept it.items
            }
    }

    override fun onItemEvent(event: ItemEvent) {
        // Only clicks on activity cards whose parcel is an Itinerary navigate; any other event
        // returns here and is ignored.
        val itinerary = ((event as? ItemClicked)?.item as? CardActivityItem.Activity)?.parcel as? Itinerary ?: return
        router.navigateTo(AppScreen.ItineraryDetails(ItineraryDetailsScreenContract.InputData(itinerary.itineraryId)))
    }
}
