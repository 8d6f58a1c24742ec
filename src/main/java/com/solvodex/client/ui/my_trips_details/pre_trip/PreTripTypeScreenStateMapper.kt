/*
 * Turns the pre-trip domain state into UI state. The title is the type name of the first item, and
 * each item becomes a row, ordered by its id, that carries the source item as its payload. A row
 * gets a checkbox icon only for checkbox-list rendering, and an arrow when the item has text or a
 * link. When content is null, both the title and the list are empty.
 */
package com.solvodex.client.ui.my_trips_details.pre_trip

import com.solvodex.client.R
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.v2.domain.model.TourPreTripItem
import com.solvodex.client.v2.domain.model.enum_.RenderingType

class PreTripTypeScreenStateMapper :
    ScreenStateMapper<PreTripTypeScreenContract.DomainState, PreTripTypeScreenContract.UiState> {

    /**
     * The title reads the first item of the unsorted list, which is not necessarily the row with
     * the lowest id.
     */
    override fun mapState(domain: PreTripTypeScreenContract.DomainState): PreTripTypeScreenContract.UiState {
        return PreTripTypeScreenContract.UiState(
            domain.preTripItems.content?.firstOrNull()?.preTripItem?.preTripItemType?.name.orEmpty(),
            domain.preTripItems.content?.let { mapItems(it) } ?: emptyList(),
        )
    }

    private fun mapItems(preTripItems: List<TourPreTripItem>): List<Item> {
        // Sorting by tourPreTripItemId fixes the row order whatever order the list arrives in, so
        // ids 7, 3, 5 become rows 3, 5, 7.
        return preTripItems
            .sortedBy(TourPreTripItem::tourPreTripItemId)
            .map { item ->
                RowItem(
                    id = item.tourPreTripItemId,
                    leftIcon = if (item.preTripItem.preTripItemType.renderingType == RenderingType.CHECKBOX_LIST) {
                        if (item.isChecked) {
                            ResourceImage(R.drawable.ic_uikit_checkbox_on)
                        } else {
                            ResourceImage(R.drawable.ic_uikit_checkbox_off)
                        }
                    } else {
                        null
                    },
                    title = item.preTripItem.name,
                    rightIcon = if (!item.preTripItem.text.isNullOrEmpty()) {
                        // Text is checked before link, but both give the same arrow, so either
                        // non-empty field is enough to show it.
                        ResourceImage(R.drawable.ic_uikit_arrow_right)
                    } else if (!item.preTripItem.link.isNullOrEmpty()){
                        ResourceImage(R.drawable.ic_uikit_arrow_right)
                    } else {
                        null
                    },
                    showDivider = true,
                    payload = item
                )
            }
    }
}
