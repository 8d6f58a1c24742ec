/*
 * Feeds Firebase-style data messages straight to the app's messaging service and checks the
 * notifications it posts and where their taps land. Each test starts the backend and signs Anna in
 * by magic link. A message with a thread id posts a notification titled with the thread; its tap
 * opens home on the assistant tab showing the thread's comments. A message with only a body posts
 * a chat-titled notification; its tap, delivered as a new intent to the running activity, leaves
 * home on the assistant tab but no longer on a thread.
 */
package com.solvodex.client.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.waitFor
import com.solvodex.client.v2.di.AppComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Push messages handed to the app's messaging service as Firebase hands them, and the taps on
 * their notifications, for Anna signed in against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessagingServiceTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        val auth = AppComponent.factory.authRepository
        auth.sendMagicLink("anna@example.com").blockingAwait()
        auth.signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
    }

    @After
    fun tearDown() = server.stop()

    private fun deliver(vararg data: Pair<String, String>): Notification {
        // Every pair is put as a string extra on a MESSAGING_EVENT intent, and the service is
        // started with that intent.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").apply { data.forEach { (k, v) -> putExtra(k, v) } }
        Robolectric.buildService(PushMessagingService::class.java, intent).create().startCommand(0, 1)
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The notification is picked by its text equalling the body; single fails if none or
        // several match, so the bodies in one test must differ.
        return shadowOf(manager).allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == data.toMap()["body"] }
    }

    @Test
    fun aThreadMessageOpensItsCommentsAndAChatMessageTheAssistant() {
        val notification = deliver("thread_id" to "1101", "thread_title" to "Portugal on foot", "body" to "New reply")
        assertEquals(App.NOTIFICATION_CHANNEL_ID, notification.channelId)
        assertEquals("Portugal on foot", notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())

        // The intent saved in the notification's PendingIntent starts the activity as a tap would.
        val controller = Robolectric.buildActivity(AppActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
        val activity = controller.get()
        val home = { activity.supportFragmentManager.findFragmentById(R.id.containerView) as? HomeFlow }
        // Collects the ChatMessageItem messages of the list, or an empty list while the list view
        // or its adapter is absent.
        val comments = {
            (activity.findViewById<RecyclerView>(R.id.itemsView)?.adapter as? ItemsAdapter)?.let { adapter ->
                (0 until adapter.itemCount).mapNotNull { (adapter.getItem(it) as? ChatMessageItem)?.message }
            }.orEmpty()
        }
        waitFor { "Welcome to the trip! Ask us anything here." in comments() }
        // Once the welcome comment shows, home must be on the assistant tab.
        assertEquals(Tab.ASSISTANT, home()!!.inputData.tab)

        val chat = deliver("body" to "Your guide wrote")
        assertEquals(activity.getString(R.string.push_chat_title), chat.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
        // Delivered to the activity that is already running rather than to a new one.
        controller.newIntent(shadowOf(chat.contentIntent).savedIntent)
        // The tab stays ASSISTANT while the input data is no longer a Thread.
        waitFor { home()?.inputData?.let { it.tab == Tab.ASSISTANT && it !is InputData.Thread } == true }
    }
}
