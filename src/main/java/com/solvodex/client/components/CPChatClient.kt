/*
 * Wraps one Twilio ConversationsClient plus the messages loaded for each conversation. The first
 * updateToken creates the client and later calls renew its token. A push token set earlier is
 * registered once creation succeeds. History pages are fetched for every conversation and stored
 * when each callback returns; shutdown drops both the client and the history.
 */
package com.solvodex.client.components

import android.content.Context
import com.solvodex.client.logger.Logger
import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.ConversationsClient
import com.twilio.conversations.Message

/**
 * The chat client over Twilio Conversations. It is created once a chat token is known; an FCM
 * token that arrives earlier is registered then.
 */
class CPChatClient(private val context: Context) {

    /**
     * Null until creation succeeds and again after shutdown; calls through it are skipped while it
     * is null.
     */
    private var client: ConversationsClient? = null

    private var fcmToken: String? = null

    /**
     * Messages loaded so far per conversation sid, oldest first.
     */
    private val history = mutableMapOf<String, List<Message>>()

    @Synchronized
    fun setFCMToken(token: String) {
        fcmToken = token
        client?.registerFCMToken(ConversationsClient.FCMToken(token), logged("registerFCMToken"))
    }

    @Synchronized
    fun updateToken(accessToken: String) {
        val current = client
        if (current != null) {
            // An existing client only renews its token.
            current.updateToken(accessToken, logged("updateToken"))
            return
        }
        val properties = ConversationsClient.Properties.newBuilder().createProperties()
        ConversationsClient.create(context, accessToken, properties, object : CallbackListener<ConversationsClient> {
            override fun onSuccess(result: ConversationsClient) {
                client = result
                fcmToken?.let { result.registerFCMToken(ConversationsClient.FCMToken(it), logged("registerFCMToken")) }
            }
        })
    }

    /**
     * Loads one more page of every conversation: older than the oldest loaded message when before
     * is true, else the newest page again.
     */
    @Synchronized
    fun loadMessageHistoryPage(before: Boolean) {
        client?.myConversations?.forEach { conversation -> loadPage(conversation, before) }
    }

    @Synchronized
    fun shutdown() {
        client?.shutdown()
        client = null
        history.clear()
    }

    private fun loadPage(conversation: Conversation, before: Boolean) {
        // A conversation with nothing loaded yet gets its newest page even when before is true.
        val loaded = history[conversation.sid].orEmpty()
        val oldest = loaded.firstOrNull()
        val listener = object : CallbackListener<List<Message>> {
            override fun onSuccess(result: List<Message>) {
                // An older page goes in front of the loaded messages; a newest page replaces them
                // all, dropping the older pages.
                history[conversation.sid] = if (before) result + loaded else result
            }
        }
        if (before && oldest != null) {
            // At index 0 nothing older exists. Otherwise, e.g. with the oldest loaded message at
            // index 120, up to 50 messages ending at 119 are asked for.
            if (oldest.messageIndex > 0) {
                conversation.getMessagesBefore(oldest.messageIndex - 1, PAGE_SIZE, listener)
            }
        } else {
            conversation.getLastMessages(PAGE_SIZE, listener)
        }
    }

    private fun logged(action: String) = object : CallbackListener<Unit> {
        override fun onSuccess(result: Unit) {
            Logger.log(Logger.Priority.DEBUG, TAG, "$action done")
        }
    }

    private companion object {
        const val TAG = "CPChatClient"
        const val PAGE_SIZE = 50
    }
}
