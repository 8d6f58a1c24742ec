package com.solvodex.client.permissions

import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus

/** The in-app location switch and the OS permission states reported to the backend, written where the app learns them. */
interface UserPermissionsRepository {

    fun isLocationEnabled(): Boolean

    var notificationStatus: NotificationStatus

    var locationStatus: LocationStatus
}
