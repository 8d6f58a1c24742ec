// Stand-in for the Twilio Conversations Android SDK (com.twilio:conversations-android), which is
// not served here. Only the members CPChatClient uses: the client keeps its access token and the
// FCM registration, and holds the user's conversations with their messages in memory; there is no
// Twilio service behind it.
package com.twilio.conversations

import android.content.Context

interface CallbackListener<T> {
    fun onSuccess(result: T)
}

class ConversationsClient private constructor(accessToken: String) {

    class Properties private constructor() {
        companion object {
            fun newBuilder(): Builder = Builder()
        }

        class Builder {
            fun createProperties(): Properties = Properties()
        }
    }

    class FCMToken(val token: String)

    var accessToken: String = accessToken
        private set

    var fcmToken: String? = null
        private set

    private val conversations = mutableListOf<Conversation>()

    val myConversations: List<Conversation> get() = conversations.toList()

    /**
     * Accepts any token without a server check and calls back at once.
     */
    fun updateToken(token: String, listener: CallbackListener<Unit>) {
        accessToken = token
        listener.onSuccess(Unit)
    }

    fun registerFCMToken(token: FCMToken, listener: CallbackListener<Unit>) {
        fcmToken = token.token
        listener.onSuccess(Unit)
    }

    fun shutdown() {
        conversations.clear()
        fcmToken = null
    }

    companion object {
        fun create(
            context: Context,
            token: String,
            properties: Properties,
            listener: CallbackListener<ConversationsClient>
        ) {
            // Calls back before create returns; the real SDK answers asynchronously.
            listener.onSuccess(ConversationsClient(token))
        }
    }
}

class Message(val messageIndex: Long, val body: String?)

class Conversation(val sid: String) {

    private val messages = mutableListOf<Message>()

    /**
     * The newest count messages, oldest first.
     */
    fun getLastMessages(count: Int, listener: CallbackListener<List<Message>>) {
        listener.onSuccess(messages.takeLast(count))
    }

    /**
     * Up to count messages ending with the one at index, oldest first.
     */
    fun getMessagesBefore(index: Long, count: Int, listener: CallbackListener<List<Message>>) {
        listener.onSuccess(messages.filter { it.messageIndex <= index }.takeLast(count))
    }
}
