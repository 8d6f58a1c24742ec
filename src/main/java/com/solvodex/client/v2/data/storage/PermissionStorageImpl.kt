/*
 * Keeps the permission states and the location-sharing switch in private shared preferences.
 * Booleans are stored directly and enums by name. The getters look the stored name up among the
 * enum's values, so a missing or unknown name reads as DISABLED or NOT_REPORTED.
 */
package com.solvodex.client.v2.data.storage

import android.content.Context
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus

/**
 * Enums are stored by name; a name no longer known reads as the default.
 */
class PermissionStorageImpl(context: Context) : PermissionStorage {

    private val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Sharing counts as on until the user turns it off.
     */
    override var isLocationEnabled: Boolean
        get() = pref.getBoolean(LOCATION_ENABLED_KEY, true)
        set(value) = pref.edit().putBoolean(LOCATION_ENABLED_KEY, value).apply()

    override var notificationStatus: NotificationStatus
        get() = NotificationStatus.values().find { it.name == pref.getString(NOTIFICATION_STATUS_KEY, null) }
            ?: NotificationStatus.DISABLED
        set(value) = pref.edit().putString(NOTIFICATION_STATUS_KEY, value.name).apply()

    override var locationStatus: LocationStatus
        get() = LocationStatus.values().find { it.name == pref.getString(LOCATION_STATUS_KEY, null) }
            ?: LocationStatus.NOT_REPORTED
        set(value) = pref.edit().putString(LOCATION_STATUS_KEY, value.name).apply()

    /**
     * Removes every key of this file, so sharing reads as on and the statuses read as DISABLED and
     * NOT_REPORTED again.
     */
    override fun clear() {
        pref.edit().clear().apply()
    }

    private companion object {
        const val PREF_NAME = "permission_storage"
        const val LOCATION_ENABLED_KEY = "location_enabled"
        const val NOTIFICATION_STATUS_KEY = "notification_status"
        const val LOCATION_STATUS_KEY = "location_status"
    }
}
