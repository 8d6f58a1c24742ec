// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a push message as
// Firebase hands it to the messaging service, built from the delivering intent's extras.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** The key-value pairs the sender put into the message. */
    val data: Map<String, String>
        get() = bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
