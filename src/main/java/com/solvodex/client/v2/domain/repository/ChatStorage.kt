package com.solvodex.client.v2.domain.repository

/**
 * Chat state that has to outlive the process.
 */
interface ChatStorage {

    /**
     * Persisted, so the unread marker survives a restart of the process.
     */
    var hasUnreadMessages: Boolean
}
