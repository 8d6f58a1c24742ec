/*
 * Checks that push destinations survive a Parcel round trip. A Thread comes back equal to the one
 * written. The Chat singleton comes back as the very same instance, and an int written after it
 * reads back intact, which shows its write and read consume the same bytes.
 */
package com.solvodex.client.push

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushDestinationTest {

    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            // Rewinds to the start so reading begins at the first written byte.
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun threadAndChatRoundTripThroughAParcel() {
        val thread = PushDestination.Thread(42, "Day 2 pickup")
        val back = roundTrip({ it.writeParcelable(thread, 0) }) {
            it.readParcelable<PushDestination>(PushDestination::class.java.classLoader)
        }
        assertEquals(thread, back)

        val chat = roundTrip({ it.writeParcelable(PushDestination.Chat, 0); it.writeInt(7) }) {
            it.readParcelable<PushDestination>(PushDestination::class.java.classLoader) to it.readInt()
        }
        assertSame(PushDestination.Chat, chat.first)
        assertEquals(7, chat.second)
    }
}
