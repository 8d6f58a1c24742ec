/*
 * Declares the data for the trips screen. The Parcelable input carries an optional tour id. The UI
 * state is a list of items. The domain state pairs a syncing flag with the trips model data.
 */
package com.solvodex.client.ui.my_trips.trips

import android.os.Parcel
import android.os.Parcelable

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.TripsModel

interface TripsScreenContract {

    data class InputData(
        val tourId: Int?
    ) : IOData.Input {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<InputData> {
                override fun createFromParcel(parcel: Parcel): InputData {
                    // The marker int is read first, and a second int is read only when the marker
                    // is nonzero. This order must match writeToParcel, or every later read shifts.
                    // For example, the pair 1, 42 gives tourId 42, while a lone 0 gives null.
                    return InputData(
                        if (parcel.readInt()==0) null else parcel.readInt()
                    )
                }

                // Parcelable contract: this makes an array of the given size for unparceled
                // instances, with every slot null.
                override fun newArray(size: Int): Array<InputData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A 0/1 marker precedes the nullable value
            if (tourId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(tourId)
            }
        }
    }

    data class UiState(
        val items: List<Item>
    ) : State.Ui

    data class DomainState(
        val isSyncing: Boolean,
        val model: Data<TripsModel>,
    ) : State.Domain

}
