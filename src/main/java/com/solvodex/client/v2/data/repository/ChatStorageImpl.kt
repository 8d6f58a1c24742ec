/*
 * Keeps the chat's unread-messages flag in private shared preferences, so it outlasts the process;
 * a flag never written reads as false, and writes go through apply() without blocking.
 */
package com.solvodex.client.v2.data.repository

import android.content.Context
import com.solvodex.client.v2.domain.repository.ChatStorage

class ChatStorageImpl(context: Context) : ChatStorage {

    private val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    override var hasUnreadMessages: Boolean
        get() = pref.getBoolean(UNREAD_MESSAGES_KEY, false)
        set(value) = pref.edit().putBoolean(UNREAD_MESSAGES_KEY, value).apply()

    private companion object {
        const val PREF_NAME = "chat_storage"
        const val UNREAD_MESSAGES_KEY = "unread_messages"
    }
}
