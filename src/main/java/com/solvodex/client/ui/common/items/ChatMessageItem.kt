package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.uikit.Image

/** A chat bubble: others' messages (with the sender's name) or the user's own (with a read mark). */
sealed class ChatMessageItem : Item {
    abstract val id: Int
    abstract val message: String
    abstract val time: String

    /**
     * Both kinds draw ids from one Int space, so an incoming and an outgoing message with equal
     * ids share an identity.
     */
    override val uniqueProperty: Any get() = id

    data class Incoming(
        override val id: Int,
        val name: String?,
        override val message: String,
        override val time: String
    ) : ChatMessageItem()

    /**
     * isRead is the mark's image itself, not a flag.
     */
    data class Outcoming(
        override val id: Int,
        override val message: String,
        override val time: String,
        val isRead: Image
    ) : ChatMessageItem()
}
