/*
 * Declares the input, domain state and UI state for a screen that lists one tour's pre-trip items
 * of a single type. The input carries the tour and type ids, and the domain state wraps the item
 * list that the state mapper turns into a title and rows.
 */
package com.solvodex.client.ui.my_trips_details.pre_trip

import android.os.Parcelable

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.TourPreTripItem
import kotlinx.parcelize.Parcelize

interface PreTripTypeScreenContract {

    @Parcelize
    data class InputData(
        val tourId: Int,
        val typeId: Int
    ) : IOData.Input, Parcelable

    data class DomainState(
        val preTripItems: Data<List<TourPreTripItem>>
    ) : State.Domain

    data class UiState(
        val title: String,
        val items: List<Item>
    ) : State.Ui
}
