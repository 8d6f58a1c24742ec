/*
 * Declares the tour details screen's contract: a parcelable input with a required tour id and
 * optional targets, a domain state of loaded data and flags, and a UI state with menu, markers,
 * KML files, items, tabs, selection and tooltip.
 */
package com.solvodex.client.ui.my_trips_details.details

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.markers.Markers
import com.solvodex.client.uikit.tab_layout.TabLayout
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.PreTripItemType
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.model.TourModel
import com.solvodex.client.v2.domain.model.TourParticipant
import kotlinx.parcelize.Parcelize

interface TourDetailsScreenContract {

    @Parcelize
    data class InputData(
        val tourId: Int,
        val preTripItems: Boolean? = null,
        val preTripItemTypeId: Int? = null,
        val dayId: Int? = null,
        val timeSlotId: Int? = null,
        val activityId: Int? = null,
    ) : IOData.Input

    /**
     * Tour and participants are wrapped in Data; expandedSlots and selectedItemId are typed Any,
     * so any key type fits, and the location flags are nullable Boolean.
     */
    data class DomainState(
        val isGuideOrAdmin: Boolean,
        val tour: Data<TourModel>,
        val users: Data<List<TourParticipant>>,
        val expandedSlots: Set<Any>,
        val locationAllowed: Boolean?,
        val backgroundLocationAllowed: Boolean?,
        val currentDayIndex: Int?,
        val selectedItemId: Any?,
        val locationTooltipShown: Boolean,
        val documentsTooltipShown: Boolean,
        val selectedTourParticipant: TourParticipant?,
        val shouldAnimate: Boolean,
    ) : State.Domain

    /**
     * Here locationAllowed is a plain Boolean, unlike the nullable one in DomainState.
     */
    data class UiState(
        val menu: List<MenuItem>,
        val markers: Markers,
        val kmlFiles: List<String>,
        val items: List<Item>,
        val tabs: List<TabLayout.Item>,
        val currentDayId: Int?,
        val showLoading: Boolean,
        val locationAllowed: Boolean,
        val selectedState: SelectedState?,
        val tooltip: Tooltip?,
    ) : State.Ui

    data class SelectedState(
        val items: List<Item>,
        val index: Int,
        val selectedItemId: Any?,
    )

    data class Tooltip(
        val id: String,
        val anchorViewTag: String,
        val text: String,
        val textColorRes: Int,
        val backgroundColorRes: Int,
        val endIconRes: Int?,
        val durationSeconds: Int?,
    )

    /**
     * Pairs a whole Tour with one PreTripItemType.
     */
    data class PreTripItemParcel(
        val tour: Tour,
        val type: PreTripItemType,
    )

    /**
     * Names one activity by tour, time slot and activity ids, plus a single flag.
     */
    data class TourActivityParcel(
        val tourId: Int,
        val tourTimeSlotId: Int,
        val tourActivityId: Int,
        val single: Boolean,
    )
}
