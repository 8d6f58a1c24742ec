package com.solvodex.client.v2.domain.repository

import io.reactivex.Observable

/**
 * Whether the concierge chat has messages the user has not read yet.
 */
interface ChatRepository {

    /**
     * Changes the flag that observeUnreadMessages emits to its subscribers.
     */
    fun setUnreadMessages(hasUnread: Boolean)

    /**
     * Emits the current flag on subscribe and again on each change.
     */
    fun observeUnreadMessages(): Observable<Boolean>
}
