package com.solvodex.client.ui.my_trips.trips

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.my_trips.trips.TripsScreenContract.DomainState
import com.solvodex.client.ui.my_trips.trips.TripsScreenContract.UiState
import com.solvodex.client.uikit.ResourceImage

class TripsScreenStateMapper(
    private val commonUiMapper: CommonUiMapper,
    private val resources: Resources,
) : ScreenStateMapper<DomainState, UiState> {

    /**
     * A loading row heads the list while a sync runs (several before the first load); the tours
     * follow in the model's order. A loaded model without tours, as a restricted session has,
     * shows the empty state, which points to adding a trip.
     */
    override fun mapState(domain: DomainState): UiState {
        val model = domain.model.content
        // Tours the common mapper maps to null are dropped. If all are dropped, the list counts as
        // empty.
        val tours = model?.tours.orEmpty().mapNotNull { commonUiMapper.mapTour(it, CardActivityItem.Style.LIST, model?.images) }
        val loadings = when {
            // Three rows stand in for the list only before any model arrives; during a later sync
            // one row heads the loaded tours.
            model == null && domain.model.loading -> commonUiMapper.mapRowLoadings(LOADING_ROWS)
            domain.isSyncing -> commonUiMapper.mapRowLoadings(1)
            else -> emptyList()
        }
        // The empty state is held back during a sync, so a list still being filled is not shown as
        // having no trips.
        val empty = if (model != null && tours.isEmpty() && !domain.isSyncing) {
            listOf(FullScreenStateItem(EMPTY, ResourceImage(R.drawable.img_uikit_ghost), resources.getString(R.string.trips_empty)))
        } else {
            emptyList()
        }
        return UiState(items = loadings + tours + empty)
    }

    private companion object {
        const val EMPTY = "empty"
        const val LOADING_ROWS = 3
    }
}
