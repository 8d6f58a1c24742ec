/*
 * Defines the input payloads that open the my-trips flow, as a sealed hierarchy of three variants
 * that each carry a restriction flag and, for the tour variants, identifiers. Each variant writes
 * itself into an Android Parcel by hand and is read back through its CREATOR companion in the same
 * field order. Nullable fields are written as a presence marker int, 1 when present and 0 when
 * absent, followed by the value only when present. Writer and reader must stay in step, because a
 * field added, removed or reordered on one side alone shifts every later read.
 */
package com.solvodex.client.ui.my_trips.flow

import android.os.Parcel
import android.os.Parcelable
import com.solvodex.client.base.IOData

interface MyTripsFlowContract {

    sealed class InputData : IOData.Input {

        /**
         * Every variant must supply this flag, so callers can read it without knowing which
         * variant they hold.
         */
        abstract val isRestricted: Boolean

        data class Simple(
            override val isRestricted: Boolean,
        ) : InputData(), Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The Boolean is stored as an int; the reader treats any non-zero value as true.
                parcel.writeInt(if (isRestricted) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<Simple> {
                override fun createFromParcel(parcel: Parcel): Simple {
                    return Simple(parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<Simple?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Tour(
            override val isRestricted: Boolean,
            val tourId: Int?
        ) : InputData(), Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(if (isRestricted) 1 else 0)
                // For example, tourId 7 writes the ints 1, 7, while null writes only 0, so this
                // part of the parcel holds either one int or two.
                tourId?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(it)
                } ?: run {
                    parcel.writeInt(0)
                }
            }

            companion object CREATOR : Parcelable.Creator<Tour> {
                override fun createFromParcel(parcel: Parcel): Tour {
                    // The marker is read first, and the value int is read only when the marker is
                    // non-zero, which mirrors the writes in writeToParcel.
                    return Tour(
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                    )
                }

                override fun newArray(size: Int): Array<Tour?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class TourDetails(
            override val isRestricted: Boolean,
            val tourId: Int,
            val preTripItems: Boolean?,
            val preTripItemTypeId: Int?,
            val dayId: Int?,
            val timeSlotId: Int?,
            val activityId: Int?,
        ) : InputData(), Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(if (isRestricted) 1 else 0)
                // tourId is non-null, so it is written directly without a presence marker.
                parcel.writeInt(tourId)
                // The nullable Boolean uses a marker plus a 1/0 value: false writes 1, 0 and null
                // writes only 0.
                preTripItems?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(if (it) 1 else 0)
                } ?: run {
                    parcel.writeInt(0)
                }
                preTripItemTypeId?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(it)
                } ?: run {
                    parcel.writeInt(0)
                }
                dayId?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(it)
                } ?: run {
                    parcel.writeInt(0)
                }
                timeSlotId?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(it)
                } ?: run {
                    parcel.writeInt(0)
                }
                activityId?.let {
                    parcel.writeInt(1)
                    parcel.writeInt(it)
                } ?: run {
                    parcel.writeInt(0)
                }
            }

            companion object CREATOR : Parcelable.Creator<TourDetails> {
                override fun createFromParcel(parcel: Parcel): TourDetails {
                    // Kotlin evaluates constructor arguments left to right, so these reads consume
                    // ints in write order. With every optional field null the parcel holds 7 ints,
                    // and with all of them present it holds 12.
                    return TourDetails(
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                    )
                }

                override fun newArray(size: Int): Array<TourDetails?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }
}
