/*
 * Builds the documents screen's UI state from the loaded tour, using a fixed title from resources
 * and one arrow row per pre-trip item type. Each row's payload pairs the tour with its type. When
 * content is null, placeholder loading rows are shown if loading is set, and otherwise no rows are
 * shown.
 */
package com.solvodex.client.ui.my_trips_details.tour_documents

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.v2.domain.model.TourModel

class TourDocumentsScreenStateMapper constructor(
    private val resources: Resources,
    private val commonUiMapper: CommonUiMapper,
) : ScreenStateMapper<TourDocumentsScreenContract.DomainState, TourDocumentsScreenContract.UiState> {

    override fun mapState(domain: TourDocumentsScreenContract.DomainState): TourDocumentsScreenContract.UiState {
        return TourDocumentsScreenContract.UiState(
            title = resources.getString(R.string.tour_pre_trip_items),
            items = domain.model.content?.let { mapItems(it) } ?: when {
                domain.model.loading -> commonUiMapper.mapRowLoadings(LOADING_COUNT)
                else -> emptyList()
            }
        )
    }

    private fun mapItems(model: TourModel): List<Item> {
        return model.tour.preTripItemTypes.map { type ->
            RowItem(
                id = type.preTripItemTypeId,
                title = type.name,
                rightIcon = ResourceImage(R.drawable.ic_uikit_arrow_right),
                showDivider = true,
                payload = TourDetailsScreenContract.PreTripItemParcel(model.tour, type)
            )
        }
    }

    private companion object {
        /**
         * Number of placeholder rows requested from mapRowLoadings while the tour is loading
         * without content.
         */
        const val LOADING_COUNT = 5
    }
}
