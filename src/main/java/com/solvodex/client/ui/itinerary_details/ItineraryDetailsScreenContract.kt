/*
 * Defines the itinerary details screen's types: a parcelable input holding the itinerary id, a
 * domain state pairing the loaded model with connectivity, and a UI state for rendering.
 */
package com.solvodex.client.ui.itinerary_details

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.uikit.bottom_bar.BottomBarModel
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.CtaButton
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.ItineraryModel
import com.solvodex.client.v2.domain.model.TourOperator
import kotlinx.parcelize.Parcelize

interface ItineraryDetailsScreenContract {
    sealed class Parcel {
        /**
         * Bundles the itinerary, its tour operator and the button behavior for a call-to-action.
         */
        data class Cta(
            val itinerary: Itinerary,
            val tourOperator: TourOperator,
            val behavior: CtaButton.Behavior
        ) : Parcel()
    }

    @Parcelize
    data class InputData(val itineraryId: Int) : IOData.Input

    data class DomainState(
        val model: Data<ItineraryModel>,
        val isOnline: Boolean
    ) : State.Domain

    /**
     * bottomModel is nullable, so the UI state can have no bottom bar.
     */
    data class UiState(
        val title: String,
        val menu: List<MenuItem>,
        val bottomModel: BottomBarModel?,
        val items: List<Item>,
    ) : State.Ui
}
