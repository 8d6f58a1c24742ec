/*
 * Shows CommentsScreen for thread 1101 in a bare FragmentActivity, after a magic-link sign-in
 * against a BackendServer. The tests check the list order, sending, refusing to send offline, and
 * copying on long press. setUp waits until the thread's three messages are shown, so each test
 * starts from that list. The getters re-read the RecyclerView's ItemsAdapter on each call, so a
 * value reflects the list at that moment, ordered by adapter position, newest first. Tests that
 * trigger async work wait with waitFor or settle before asserting.
 */
package com.solvodex.client.ui.assistant.screen.comments

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.common.items.ChatDateItem
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.waitFor
import com.solvodex.client.uikit.input.MessageInputView
import com.solvodex.client.v2.di.AppComponent
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Anna's concierge thread (Twist thread 1101 of the backend replacement) in the comments screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CommentsScreenTest {

    /**
     * Each test gets its own server, stopped in tearDown so the next test can bind the same port
     * again.
     */
    private lateinit var server: BackendServer
    private lateinit var activity: FragmentActivity

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val list get() = activity.findViewById<RecyclerView>(R.id.itemsView)
    private val adapter get() = list.adapter as ItemsAdapter
    /**
     * Items in adapter order, with position 0 the newest.
     */
    private val items get() = (0 until adapter.itemCount).map { adapter.getItem(it) }
    /**
     * Text of the message items only; date items are dropped.
     */
    private val messages get() = items.filterIsInstance<ChatMessageItem>().map { it.message }
    private val input get() = activity.findViewById<MessageInputView>(R.id.inputView)

    @Before
    fun setUp() {
        // the port of res/values/network.xml, which the graph App built talks to
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        // Signs in before the screen is created, so the thread loads with a session.
        with(AppComponent.factory.authRepository) {
            sendMagicLink("anna@example.com").blockingAwait()
            signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
        }
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // Set before setup(), which creates the views, so the screen's themed attributes resolve.
        controller.get().setTheme(R.style.UiKit_AppTheme)
        activity = controller.setup().get()
        // commitNow adds the screen synchronously, so its view exists when waitFor starts polling.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CommentsScreen.newInstance(CommentsScreenContract.InputData(1101, "Portugal on foot", true)))
            .commitNow()
        // Three is the number of messages the server holds for this thread, and every test relies
        // on this starting list.
        waitFor { messages.size == 3 }
    }

    @After
    fun tearDown() {
        activity.finish()
        server.stop()
    }

    @Test
    fun showsTheThreadNewestFirstUnderItsDay() {
        // The expected label is the start of that instant's day in the default time zone,
        // formatted like the screen's date item.
        val day = DateTime(1_795_000_000_000L).withTimeAtStartOfDay().toString("d MMMM yyyy")
        // the list is laid out bottom up: the newest message at position 0, its day after the day's messages
        assertEquals(
            listOf("Yes, breakfast is included at Quinta Verde.", "Thanks! Is breakfast included in Sintra?", "Welcome to the trip! Ask us anything here."),
            messages
        )
        // All three messages share one day, so there is exactly one date item.
        assertEquals(listOf(day), items.filterIsInstance<ChatDateItem>().map { it.value })
        // Being last in a bottom-up list puts the date item at the top, above its messages.
        assertTrue(items.last() is ChatDateItem)
        // The second-newest message is drawn as outgoing.
        assertTrue(items[1] is ChatMessageItem.Outcoming)
        activity.screenshot("comments")
    }

    @Test
    fun sendsAMessageUnderTodayAndClearsTheField() {
        // Sets the text and then clicks send, as a user would.
        input.editText.setText("We land at 10:30")
        input.sendView.performClick()

        // Waits for the round trip until the new text is the newest message.
        waitFor { messages.firstOrNull() == "We land at 10:30" }
        assertTrue(items[0] is ChatMessageItem.Outcoming)
        // A message sent now brings a new date item for today directly after it, at position 1.
        assertEquals(DateTime.now().toString("d MMMM yyyy"), (items[1] as ChatDateItem).value)
        assertEquals("", input.editText.text.toString())
        activity.screenshot("comments-sent")
    }

    @Test
    fun refusesToSendOfflineAndKeepsTheDraft() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the connectivity check report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        input.editText.setText("Are we there yet?")
        input.sendView.performClick()
        // Nothing new is awaited here, so settle just gives the send attempt time to be refused.
        settle(1500)

        assertEquals(app.getString(R.string.error_send_message_no_connection), ShadowToast.getTextOfLatestToast())
        assertEquals("Are we there yet?", input.editText.text.toString())
        // The list still holds the three starting messages.
        assertEquals(3, messages.size)
    }

    @Test
    fun copiesALongPressedMessage() {
        // Found by text, so the test does not depend on the message's position.
        val position = items.indexOfFirst { it is ChatMessageItem && it.message == "Thanks! Is breakfast included in Sintra?" }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        // Gives the long-press handler time to copy the text and show its toast.
        settle(300)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied value is the message's plain text, in the first item of the primary clip.
        assertEquals("Thanks! Is breakfast included in Sintra?", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.comments_message_copied), ShadowToast.getTextOfLatestToast())
    }
}
