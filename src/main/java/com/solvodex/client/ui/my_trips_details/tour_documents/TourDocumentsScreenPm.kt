/*
 * Observes the tour model for the input tour and maps each value into a title and rows, which are
 * pushed to titleState and itemsState. A click on a row opens the screen for that row's pre-trip
 * item type.
 */
package com.solvodex.client.ui.my_trips_details.tour_documents

import com.solvodex.client.AppScreen
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.PreTripItemParcel
import com.solvodex.client.ui.my_trips_details.pre_trip.PreTripTypeScreenContract
import com.solvodex.client.v2.domain.repository.DataRepository
import me.dmdev.rxpm.state

class TourDocumentsScreenPm(
    private val dataRepository: DataRepository,
    private val mapper: ScreenStateMapper<TourDocumentsScreenContract.DomainState, TourDocumentsScreenContract.UiState>,
    inputData: TourDocumentsScreenContract.InputData,
    services: Services
) : BaseListPm<TourDocumentsScreenContract.InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("TourDocuments")

    val titleState = state<String>()

    /**
     * This state is private and exists only to push the title and rows on each tour update.
     */
    private val uiState = state {
        dataRepository.observeTourModel(inputData.tourId)
            .map { mapper.mapState(TourDocumentsScreenContract.DomainState(it)) }
            .doOnNext {
                titleState accept it.title
                itemsState accept it.items
            }
    }

    /** A row of an item type opens that type's items. */
    override fun onItemEvent(event: ItemEvent) {
        // Any event other than a click on a RowItem whose payload is a PreTripItemParcel is
        // ignored. The next screen gets the parcel's tour id and type id.
        val parcel = ((event as? ItemClicked)?.item as? RowItem)?.payload as? PreTripItemParcel ?: return
        router.navigateTo(
            AppScreen.PreTripType(PreTripTypeScreenContract.InputData(parcel.tour.tourId, parcel.type.preTripItemTypeId))
        )
    }
}
