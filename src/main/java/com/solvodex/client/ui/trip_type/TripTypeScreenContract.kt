package com.solvodex.client.ui.trip_type

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.TripTypeModel
import kotlinx.parcelize.Parcelize

/**
 * TripType screen contracts describe input / ui-state / domain-state
 *
 * [InputData] - input-data must be passed to init screen
 * [UiState] - state from which Ui is build
 * [DomainState] - base screen state from which Ui-state is build
 *
 */
interface TripTypeScreenContract {

    /**
     * Init params of the screen
     */
    @Parcelize
    data class InputData(val tripTypeId: Int) : IOData.Input

    /**
     * Ui-ready form of the screen: the title text plus the list items rendered below it.
     */
    data class UiState(
        val title: String,
        val items: List<Item>
    ) : State.Ui

    /**
     * Wraps the trip type model in Data, so the screen state can carry the model before it has
     * been loaded.
     */
    data class DomainState(
        val model: Data<TripTypeModel>
    ) : State.Domain

}
