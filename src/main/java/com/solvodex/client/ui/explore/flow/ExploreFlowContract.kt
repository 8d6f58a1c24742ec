/*
 * Defines the explore flow's inputs as a sealed set of two variants that write their fields to a
 * Parcel by hand. Each nullable value is preceded by an int flag, with 0 for null and 1 for
 * present. Each list also writes its size before its elements. Each CREATOR reads the values back
 * in exactly the written order, so any change on the writing side must be matched in the reading
 * side.
 */
package com.solvodex.client.ui.explore.flow

import android.os.Parcel
import android.os.Parcelable

import com.solvodex.client.base.IOData

interface ExploreFlowContract {

    sealed class InputData : IOData.Input {

        data class Explore(
            val itineraryId: Int? = null
        ) : InputData(), Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // A leading flag marks whether the id is present
                if (itineraryId == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    // A present id of 5 is written as 1 then 5; an absent id is written as a
                    // single 0.
                    dest.writeInt(itineraryId)
                }
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Explore> {
                    override fun createFromParcel(parcel: Parcel): Explore {
                        return Explore(
                            itineraryId = if (parcel.readInt() == 0) null else parcel.readInt()
                        )
                    }

                    override fun newArray(size: Int): Array<Explore?> = arrayOfNulls(size)
                }
            }
        }


        data class SearchResult(
            val tripTypeIds: List<Int>?,
            val regionsIds: List<Int>?,
            val query: String?
        ) : InputData(), Parcelable {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                if (tripTypeIds == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    // A list such as [3, 7] is written as 1, 2, 3, 7.
                    dest.writeInt(tripTypeIds.size)
                    tripTypeIds.forEach { dest.writeInt(it) }
                }

                if (regionsIds == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    dest.writeInt(regionsIds.size)
                    regionsIds.forEach { dest.writeInt(it) }
                }

                // The query needs no flag because writeString accepts null and readString returns
                // it.
                dest.writeString(query)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SearchResult> {
                    override fun createFromParcel(parcel: Parcel): SearchResult {
                        return SearchResult(
                            if (parcel.readInt() != 0) {
                                arrayListOf<Int>().apply {
                                    // The size is read once before repeat begins, so one element
                                    // is read per stored entry; a size of 0 gives an empty list,
                                    // not null.
                                    repeat(parcel.readInt()) {
                                        add(parcel.readInt())
                                    }
                                }
                            } else null,
                            if (parcel.readInt() != 0) {
                                arrayListOf<Int>().apply {
                                    repeat(parcel.readInt()) {
                                        add(parcel.readInt())
                                    }
                                }
                            } else null,
                            parcel.readString()
                        )
                    }

                    override fun newArray(size: Int): Array<SearchResult?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
