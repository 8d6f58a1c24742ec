/*
 * Defines the inputs and the UI and domain states for a home screen organised by tabs. Each
 * InputData variant carries the tab to open and a restriction flag, plus its own optional target
 * ids, and writes itself to an Android Parcel by hand. Its Parcel constructor must read values in
 * exactly the order writeToParcel wrote them, or later fields pick up the wrong ints. Each
 * nullable value is preceded by a presence int, 0 for absent and 1 for present. makeCopy
 * dispatches to each variant's data-class copy.
 */
package com.solvodex.client.ui.home

import android.os.Parcel
import android.os.Parcelable
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.uikit.bottom_navigation.BottomView

interface HomeFlowContract {
    /**
     * Because the class is sealed, the when in makeCopy is exhaustive, so adding a variant fails
     * to compile until a branch is added there.
     */
    sealed class InputData() : IOData.Input {
        abstract val tab: Tab
        abstract val isRestricted: Boolean

        data class Thread(
            override val tab: Tab,
            override val isRestricted: Boolean,
            val threadId: Int?,
            val threadTitle: String?
        ) : InputData(), Parcelable {

            /**
             * Rebuilds a Thread in write order. Tab.valueOf throws IllegalArgumentException for a
             * name that is not a Tab constant, and the !! throws if the tab string is null. A
             * threadId of 42 arrives as 1 then 42, and a null arrives as a lone 0, so the second
             * readInt only runs when the flag is nonzero.
             */
            constructor(parcel: Parcel) : this(
                Tab.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
            )

            /**
             * Returning 0 declares that no file descriptors are among the written values.
             */
            override fun describeContents() = 0

            /**
             * The write order here is tab name, restriction flag, optional threadId, then title;
             * the constructor above relies on it.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(tab.name)
                dest.writeInt(if (isRestricted) 1 else 0)
                // For a null threadId, only the 0 flag is written, so no placeholder value follows
                // it.
                if(threadId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(threadId)
                }
                dest.writeString(threadTitle)
            }

            /**
             * Naming the companion CREATOR exposes it as the static CREATOR field that the
             * Parcelable contract looks up when unparcelling.
             */
            companion object CREATOR : Parcelable.Creator<Thread> {
                override fun createFromParcel(parcel: Parcel) = Thread(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Thread>(size)
            }
        }

        data class TourDetails(
            override val tab: Tab,
            override val isRestricted: Boolean,
            val tourId: Int,
            val preTripItems: Boolean?,
            val preTripItemTypeId: Int?,
            val dayId: Int?,
            val timeSlotId: Int?,
            val activityId: Int?,
        ) : InputData(), Parcelable {

            /**
             * tourId is non-null and is read without a flag. preTripItems has two levels: false is
             * written as 1 then 0, and null as a single 0. The four optional ids each consume one
             * int when absent and two when present.
             */
            constructor(parcel: Parcel) : this(
                Tab.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )

            override fun describeContents() = 0

            /**
             * The fields are written in the same order as the constructor parameters. Any new
             * field must be added at the same position in both places.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(tab.name)
                dest.writeInt(if (isRestricted) 1 else 0)
                dest.writeInt(tourId)
                // The flag says whether a Boolean exists, and the following int carries its value.
                if(preTripItems == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(if (preTripItems) 1 else 0)
                }
                if(preTripItemTypeId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(preTripItemTypeId)
                }
                if(dayId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(dayId)
                }
                if(timeSlotId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(timeSlotId)
                }
                if(activityId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(activityId)
                }
            }

            companion object CREATOR : Parcelable.Creator<TourDetails> {
                override fun createFromParcel(parcel: Parcel) = TourDetails(parcel)
                override fun newArray(size: Int) = arrayOfNulls<TourDetails>(size)
            }
        }

        /**
         * Carries the tab, the restriction flag and an optional tour id.
         */
        data class MyTrips(
            override val tab: Tab,
            override val isRestricted: Boolean,
            val tourId: Int?,
        ) : InputData(), Parcelable {

            /**
             * Reads the tab name, the flag, then the optional tourId behind its presence int.
             */
            constructor(parcel: Parcel) : this(
                Tab.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(tab.name)
                dest.writeInt(if (isRestricted) 1 else 0)
                if(tourId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(tourId)
                }
            }

            companion object CREATOR : Parcelable.Creator<MyTrips> {
                override fun createFromParcel(parcel: Parcel) = MyTrips(parcel)
                override fun newArray(size: Int) = arrayOfNulls<MyTrips>(size)
            }
        }

        data class SearchResult(
            override val tab: Tab,
            override val isRestricted: Boolean,
            val tripTypeIds: List<Int>?,
            val regionsIds: List<Int>?,
            val query: String?,
        ) : InputData(), Parcelable {

            /**
             * For tripTypeIds of [3, 7], the reader sees 1, 2, 3, 7. An empty list arrives as 1, 0
             * and reads back as an empty list, which stays distinct from null.
             */
            constructor(parcel: Parcel) : this(
                Tab.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                // a presence flag precedes the size of each list
                if (parcel.readInt() == 0) null else List<Int>(parcel.readInt()) { parcel.readInt() },
                if (parcel.readInt() == 0) null else List<Int>(parcel.readInt()) { parcel.readInt() },
                parcel.readString(),
            )

            override fun describeContents() = 0

            /**
             * Writes each list as a presence flag, then its size, then each element, which is the
             * layout the constructor's List builder consumes.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(tab.name)
                dest.writeInt(if (isRestricted) 1 else 0)
                if(tripTypeIds == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(tripTypeIds.size)
                    tripTypeIds.forEach(dest::writeInt)
                }
                if(regionsIds == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(regionsIds.size)
                    regionsIds.forEach(dest::writeInt)
                }
                dest.writeString(query)
            }

            companion object CREATOR : Parcelable.Creator<SearchResult> {
                override fun createFromParcel(parcel: Parcel) = SearchResult(parcel)
                override fun newArray(size: Int) = arrayOfNulls<SearchResult>(size)
            }
        }

        /**
         * Holds the tab, the restriction flag and an optional itinerary id behind a presence int.
         */
        data class Explore(
            override val tab: Tab,
            override val isRestricted: Boolean,
            val itineraryId: Int?,
        ) : InputData(), Parcelable {

            constructor(parcel: Parcel) : this(
                Tab.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(tab.name)
                dest.writeInt(if (isRestricted) 1 else 0)
                if(itineraryId == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(itineraryId)
                }
            }

            companion object CREATOR : Parcelable.Creator<Explore> {
                override fun createFromParcel(parcel: Parcel) = Explore(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Explore>(size)
            }
        }

        /**
         * Holds only the shared tab and restriction flag, so its parcel is exactly one string and
         * one int.
         */
        data class Default(
            override val tab: Tab,
            override val isRestricted: Boolean,
        ) : InputData(), Parcelable {

            constructor(parcel: Parcel) : this(
                Tab.valueOf(parcel.readString()!!),
                parcel.readInt() != 0
            )

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(tab.name)
                dest.writeInt(if (isRestricted) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<Default> {
                override fun createFromParcel(parcel: Parcel) = Default(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Default>(size)
            }
        }

        /**
         * copy() with no arguments makes a shallow copy. The lists in SearchResult are shared with
         * the original, not duplicated. The declared return type widens each copy to InputData.
         */
        fun makeCopy(): InputData = when (this) {
            is Thread -> copy()
            is TourDetails -> copy()
            is MyTrips -> copy()
            is SearchResult -> copy()
            is Explore -> copy()
            is Default -> copy()
        }
    }

    /**
     * selectedTab is typed Any, so the compiler does not tie it to Tab.
     */
    data class UiState(
        val items: List<BottomView.Item>,
        val selectedTab: Any
    ) : State.Ui

    /**
     * supportedTabs lists the Tab values this state offers. As in UiState, selectedTab is typed
     * Any.
     */
    data class DomainState(
        val hasUnreadMessages: Boolean,
        val supportedTabs: List<Tab>,
        val selectedTab: Any,
    ) : State.Domain

    /**
     * The constant names are what the parcels store through name and valueOf. Renaming a constant
     * changes the written string and makes valueOf throw on parcels that still hold the old name.
     */
    enum class Tab {
        EXPLORE,
        MY_TRIPS,
        ASSISTANT,
        PROFILE,
    }
}
