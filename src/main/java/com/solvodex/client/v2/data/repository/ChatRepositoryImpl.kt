package com.solvodex.client.v2.data.repository

import com.solvodex.client.v2.domain.repository.ChatRepository
import com.solvodex.client.v2.domain.repository.ChatStorage
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * The relay is serialized, so setUnreadMessages may be called from any thread.
 */
class ChatRepositoryImpl(private val chatStorage: ChatStorage) : ChatRepository {

    /**
     * Starts from the stored flag, so the badge survives a restart until the next poll.
     */
    private val unreadMessages = BehaviorRelay.createDefault(chatStorage.hasUnreadMessages).toSerialized()

    /**
     * The flag is stored before it is emitted, so a restart reads the value the observers last
     * got.
     */
    override fun setUnreadMessages(hasUnread: Boolean) {
        chatStorage.hasUnreadMessages = hasUnread
        unreadMessages.accept(hasUnread)
    }

    /**
     * New subscribers get the current value at once, and repeated values are skipped.
     */
    override fun observeUnreadMessages(): Observable<Boolean> = unreadMessages.distinctUntilChanged()
}
