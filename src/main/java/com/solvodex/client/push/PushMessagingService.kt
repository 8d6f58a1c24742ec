package com.solvodex.client.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.ui.app.AppActivity

/**
 * Turns each push message into a notification on the app's channel: a message about a chat thread
 * (data "thread_id", "thread_title") opens that thread, any other one (a chat message) opens the
 * chat; "body" is the text shown. A new registration token goes to the chat client.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing or non-numeric thread_id falls back to the chat. For example, "12" gives
        // Thread(12, title) and "abc" gives Chat.
        val destination = data[KEY_THREAD_ID]?.toIntOrNull()
            ?.let { PushDestination.Thread(it, data[KEY_THREAD_TITLE]) }
            ?: PushDestination.Chat
        // one notification (and one pending intent) per thread, one for the chat
        val id = (destination as? PushDestination.Thread)?.threadId ?: 0
        // The id doubles as the pending intent's request code, so each thread keeps its own
        // intent. FLAG_UPDATE_CURRENT swaps in the newest extras for that same thread.
        val intent = Intent(this, AppActivity::class.java).putExtra(PushDestination.ARG_PUSH_DESTINATION, destination)
        val notification = NotificationCompat.Builder(this, App.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle((destination as? PushDestination.Thread)?.threadTitle ?: getString(R.string.push_chat_title))
            .setContentText(data[KEY_BODY])
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            )
            .build()
        // Notifying again with the same id replaces that thread's notification instead of adding a
        // second one.
        getSystemService(NotificationManager::class.java).notify(id, notification)
    }

    override fun onNewToken(token: String) {
        // With no chat client yet, the token is not passed on here.
        App.instance.chatClient?.setFCMToken(token)
    }

    private companion object {
        const val KEY_THREAD_ID = "thread_id"
        const val KEY_THREAD_TITLE = "thread_title"
        const val KEY_BODY = "body"
    }
}
