package com.solvodex.client.v2.data.storage

import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus

/**
 * The permission states last seen on the device, reported to the server with each sync, and the
 * user's own switch for sharing the position.
 */
interface PermissionStorage {

    var isLocationEnabled: Boolean

    var notificationStatus: NotificationStatus

    var locationStatus: LocationStatus

    /**
     * Resets all three values to their defaults, including the user's sharing switch. Logout calls
     * it.
     */
    fun clear()
}
