package com.solvodex.client.v2.data.storage

/**
 * Version cursors of the data already in the cache; a sync asks only for what changed after them.
 */
interface SyncStorage {

    /**
     * Version of the bundled snapshot, recorded at each cold start.
     */
    var snapshotVersion: Long

    /**
     * Cursor of the catalogue records shared by all users.
     */
    var syncVersion: Long

    /**
     * Cursor of the signed-in user's own records (the "tour" type).
     */
    var userSyncVersion: Long

    /**
     * Reset together with userSyncVersion by clearUserData.
     */
    var isUserDataSynced: Boolean

    /**
     * Forgets the user's cursor, so the next sign-in loads that user's records from the start.
     */
    fun clearUserData()
}
