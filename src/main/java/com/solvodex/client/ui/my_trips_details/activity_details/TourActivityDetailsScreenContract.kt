/*
 * Declares the data for the tour activity details screen. The Parcelable input names a tour, a
 * slot and an activity, plus a single flag. The UI state holds a title, menu items, an optional
 * bottom bar model and the list items. The domain state holds the single flag, the activity model
 * data and an online flag.
 */
package com.solvodex.client.ui.my_trips_details.activity_details

import android.os.Parcel
import android.os.Parcelable

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.uikit.bottom_bar.BottomBarModel
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.TourActivityModel

interface TourActivityDetailsScreenContract {

    data class InputData(
        val tourId: Int,
        val slotId: Int,
        val tourActivityId: Int,
        val single: Boolean
    ) : IOData.Input {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<InputData> {
                override fun createFromParcel(parcel: Parcel): InputData {
                    // The four ints are read back in the exact order writeToParcel writes them:
                    // tourId, slotId, tourActivityId, then single. Any nonzero last int becomes
                    // true, so reordering either side breaks the round trip.
                    return InputData(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt()!=0
                    )
                }

                override fun newArray(size: Int): Array<InputData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(tourId)
            parcel.writeInt(slotId)
            parcel.writeInt(tourActivityId)
            // A Boolean is stored as an int here: single=true writes 1, which reads back as true.
            parcel.writeInt(if (single) 1 else 0)
        }
    }

    /**
     * bottomModel is nullable, so this state can carry no bottom bar model at all.
     */
    data class UiState(
        val title: String,
        val menu: List<MenuItem>,
        val bottomModel: BottomBarModel?,
        val items: List<Item>
    ) : State.Ui

    /**
     * The single flag also appears in InputData, and here it is kept next to the model data and
     * the online flag.
     */
    data class DomainState(
        val single:Boolean,
        val model: Data<TourActivityModel>,
        val isOnline:Boolean,
    ) : State.Domain
}
