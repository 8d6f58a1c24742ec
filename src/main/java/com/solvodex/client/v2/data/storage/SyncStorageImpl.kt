/*
 * Persists the sync cursors and the user-synced flag in private shared preferences; each cursor
 * reads 0 until written, and the flag reads false.
 */
package com.solvodex.client.v2.data.storage

import android.content.Context

class SyncStorageImpl(context: Context) : SyncStorage {

    private val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    override var snapshotVersion: Long
        get() = pref.getLong(SNAPSHOT_VERSION_KEY, 0L)
        set(value) = pref.edit().putLong(SNAPSHOT_VERSION_KEY, value).apply()

    override var syncVersion: Long
        get() = pref.getLong(SYNC_VERSION_KEY, 0L)
        set(value) = pref.edit().putLong(SYNC_VERSION_KEY, value).apply()

    override var userSyncVersion: Long
        get() = pref.getLong(USER_SYNC_VERSION_KEY, 0L)
        set(value) = pref.edit().putLong(USER_SYNC_VERSION_KEY, value).apply()

    override var isUserDataSynced: Boolean
        get() = pref.getBoolean(USER_DATA_SYNCED_KEY, false)
        set(value) = pref.edit().putBoolean(USER_DATA_SYNCED_KEY, value).apply()

    /**
     * Removes only the user's cursor and flag, in one edit, so they read 0 and false again while
     * snapshotVersion and syncVersion keep their values.
     */
    override fun clearUserData() {
        pref.edit().remove(USER_SYNC_VERSION_KEY).remove(USER_DATA_SYNCED_KEY).apply()
    }

    private companion object {
        const val PREF_NAME = "sync_storage"
        const val SNAPSHOT_VERSION_KEY = "snapshot_version"
        const val SYNC_VERSION_KEY = "sync_version"
        const val USER_SYNC_VERSION_KEY = "user_sync_version"
        const val USER_DATA_SYNCED_KEY = "user_data_synced"
    }
}
