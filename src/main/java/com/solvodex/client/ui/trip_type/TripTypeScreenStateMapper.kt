/*
 * Turns a trip type's domain state into the screen's title and list items. The description comes
 * first as body text, followed by one card per itinerary built by commonUiMapper, or an error
 * state appears when nothing has loaded.
 */
package com.solvodex.client.ui.trip_type

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.trip_type.TripTypeScreenContract.DomainState
import com.solvodex.client.ui.trip_type.TripTypeScreenContract.UiState
import com.solvodex.client.uikit.ResourceImage

/**
 * The trip type's name as the title, its description and its itineraries' cards.
 */
class TripTypeScreenStateMapper(
    private val resources: Resources,
    private val commonUiMapper: CommonUiMapper
) : ScreenStateMapper<DomainState, UiState> {

    override fun mapState(domain: DomainState): UiState {
        // Without content, the title is empty and the list holds the error item only if there is
        // an error. For example, still loading with no error gives no items. With content, the
        // description comes first when present, followed by the itineraries in the model's order.
        val model = domain.model.content
            ?: return UiState("", listOfNotNull(domain.model.error?.let { errorItem() }))
        return UiState(
            title = model.tripType.name,
            items = listOfNotNull(model.tripType.description?.let { BodyItem(DESCRIPTION, it, R.style.Body1) }) +
                model.itineraries.map { commonUiMapper.mapItinerary(it.itineraryId, it, model.images) }
        )
    }

    private fun errorItem() =
        FullScreenStateItem(ERROR, ResourceImage(R.drawable.img_uikit_ghost), resources.getString(R.string.explore_load_error))

    private companion object {
        // Constant keys passed to the description and error items.
        const val DESCRIPTION = "description"
        const val ERROR = "error"
    }
}
