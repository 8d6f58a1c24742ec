/*
 * Defines what the explore screen receives and holds: navigation inputs that are written to and
 * read back from an Android Parcel, a search query, and domain and UI state pairs. Each input
 * writes a 1 or 0 flag before every nullable field so that its CREATOR can restore null. Reads
 * must follow the exact order of the writes.
 */
package com.solvodex.client.ui.explore.screen

import android.os.Parcel
import android.os.Parcelable
import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.ExploreModel
import com.solvodex.client.v2.domain.model.Itinerary

interface ExploreScreenContract {

    sealed class InputData : IOData.Input {
        data class Explore(val itineraryId: Int? = null) : InputData() {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Explore> = object : Parcelable.Creator<Explore> {
                    // Reads the presence flag first and reads the id only when the flag is
                    // nonzero. For example, id 7 is stored as the ints 1, 7, and a null id is
                    // stored as a single 0.
                    override fun createFromParcel(parcel: Parcel) = Explore(
                        if (parcel.readInt() == 0) null else parcel.readInt()
                    )

                    override fun newArray(size: Int) = arrayOfNulls<Explore?>(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The let block yields Unit, not null, so the elvis branch writes the 0 flag only
                // when itineraryId is null.
                itineraryId?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(itineraryId)
                } ?: parcel.writeInt(0)
            }
        }

        data class SearchResult(
            val tripTypeIds: List<Int>?,
            val regionsIds: List<Int>?,
            val query: String?
        ) : InputData() {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SearchResult> =
                    object : Parcelable.Creator<SearchResult> {
                        // Fields are read in the order writeToParcel writes them: a flag, then the
                        // size and elements for each list, then the query string. For example,
                        // tripTypeIds [3, 5] with regionsIds null is stored as 1, 2, 3, 5, 0,
                        // followed by the query.
                        override fun createFromParcel(parcel: Parcel) = SearchResult(
                            tripTypeIds = if (parcel.readInt() == 0) null else List(parcel.readInt()){ parcel.readInt()},
                            regionsIds = if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readInt() },
                            query = parcel.readString()
                        )

                        override fun newArray(size: Int) = arrayOfNulls<SearchResult?>(size)
                    }
            }

            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                tripTypeIds?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(tripTypeIds.size)
                    tripTypeIds.forEach { parcel.writeInt(it) }
                } ?: parcel.writeInt(0)
                regionsIds?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(regionsIds.size)
                    regionsIds.forEach { parcel.writeInt(it) }
                } ?: parcel.writeInt(0)
                parcel.writeString(query)
            }
        }
    }

    data class Query(
        val tripTypeIds: List<Int>? = null,
        val regionsIds: List<Int>? = null,
        val text: String? = null
    ) {
        /**
         * Returns true only when all three fields are null or empty, so a Query with an empty list
         * and an empty string also counts as empty.
         */
        fun isEmpty() : Boolean =
            tripTypeIds.isNullOrEmpty() && regionsIds.isNullOrEmpty() && text.isNullOrEmpty()
    }

    data class DomainState(
        val model: Data<ExploreModel>,
        val searchResult: Data<List<Itinerary>>,
        val searchOpened: Boolean,
        val searchQueryEmpty: Boolean
    ) : State.Domain

    data class UiState(
        val searchHint: String,
        val searchVisibility: Boolean,
        val menu: List<MenuItem>,
        val items: List<Item>
    ) : State.Ui
}
