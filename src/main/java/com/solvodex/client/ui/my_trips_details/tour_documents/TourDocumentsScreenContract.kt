/*
 * Declares the input, domain state and UI state for a tour's documents screen. The input carries
 * only the tour id, the domain state wraps the loaded TourModel, and the UI state holds a title
 * and rows.
 */
package com.solvodex.client.ui.my_trips_details.tour_documents

import android.os.Parcelable

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.TourModel
import kotlinx.parcelize.Parcelize

interface TourDocumentsScreenContract {

    @Parcelize
    data class InputData(
        val tourId: Int
    ) : IOData.Input, Parcelable

    data class DomainState(
        val model: Data<TourModel>
    ) : State.Domain

    data class UiState(
        val title: String,
        val items: List<Item>
    ) : State.Ui
}
