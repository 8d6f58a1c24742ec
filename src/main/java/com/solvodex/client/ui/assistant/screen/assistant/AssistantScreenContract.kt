package com.solvodex.client.ui.assistant.screen.assistant

import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.State
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.model.TourOperator

/**
 * The assistant's toolbar: phone numbers of the guides and of the tour operator.
 */
interface AssistantScreenContract {
    /**
     * Builds the toolbar menu from the loaded tours and the tour operator.
     */
    interface Mapper : ScreenStateMapper<DomainState, UiState>

    data class DomainState(
        val tours: List<Tour>,
        val operator: TourOperator
    ) : State.Domain

    data class UiState(
        val menu: List<MenuItem>
    ) : State.Ui

    /** Payload of a phone menu entry. */
    sealed class Parcel {
        /**
         * The number a menu entry copies or dials. A clicked entry without this parcel does
         * nothing.
         */
        data class PhoneNumber(val phone: String) : Parcel()
    }
}
