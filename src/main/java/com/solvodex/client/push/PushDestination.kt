/*
 * Describes where a push notification should lead, either a specific thread with an optional title
 * or the chat, as a sealed Parcelable type that can travel inside an Intent or Bundle under
 * ARG_PUSH_DESTINATION.
 */
package com.solvodex.client.push

import android.os.Parcel
import android.os.Parcelable

sealed class PushDestination : Parcelable {

    data class Thread(val threadId: Int, val threadTitle: String?) : PushDestination() {

        override fun describeContents() = 0

        /**
         * The write order (id, then title) must match the read order in createFromParcel, because
         * Parcel fields are read back by position.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(threadId)
            out.writeString(threadTitle)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Thread> = object : Parcelable.Creator<Thread> {
                override fun createFromParcel(parcel: Parcel) = Thread(
                    parcel.readInt(),
                    parcel.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<Thread>(size)
            }
        }
    }

    object Chat : PushDestination() {

        override fun describeContents() = 0

        /**
         * The object has no state; it writes one placeholder int, which createFromParcel reads and
         * discards so writing and reading stay symmetric.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Chat> = object : Parcelable.Creator<Chat> {
            // The singleton itself is returned, so a restored Chat is the same instance.
            override fun createFromParcel(parcel: Parcel) = Chat.also {
                parcel.readInt() // dummy 1
            }

            override fun newArray(size: Int) = arrayOfNulls<Chat>(size)
        }
    }


    companion object {
        const val ARG_PUSH_DESTINATION = "arg_push_destination"
    }
}
