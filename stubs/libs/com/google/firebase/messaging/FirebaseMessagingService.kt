// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging). Firebase's
// delivery can't be had here; as there, a message arrives as the com.google.firebase.MESSAGING_EVENT
// intent to the service the manifest registers for it, the message's data in the intent's extras, and a
// new registration token as the NEW_TOKEN intent with the token in its "token" extra.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Unlike the real service, any other action, even none, becomes a message.
        when (intent?.action) {
            ACTION_NEW_TOKEN -> intent.getStringExtra("token")?.let(::onNewToken)
            else -> intent?.extras?.let { onMessageReceived(RemoteMessage(it)) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private companion object {
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
    }
}
