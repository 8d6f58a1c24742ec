package com.solvodex.client.permissions

import android.os.Build
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus

/** The in-app location switch and the OS permission states reported to the backend, written where the app learns them. */
interface UserPermissionsRepository {

    fun isLocationEnabled(): Boolean

    var notificationStatus: NotificationStatus

    var locationStatus: LocationStatus
}

/**
 * Records how a request for the foreground location permissions ended: before Android 10 they are
 * all the access there is; from it on, a background grant already recorded stays.
 */
fun UserPermissionsRepository.setLocationResult(granted: Boolean) {
    locationStatus = when {
        !granted -> LocationStatus.DENIED
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || locationStatus == LocationStatus.ALWAYS_ALLOWED -> LocationStatus.ALWAYS_ALLOWED
        else -> LocationStatus.ALWAYS_WHILE_IN_USE
    }
}

/** Records how a request for background location, asked once the foreground permissions are granted, ended. */
fun UserPermissionsRepository.setBackgroundLocationResult(granted: Boolean) {
    locationStatus = if (granted) LocationStatus.ALWAYS_ALLOWED else LocationStatus.ALWAYS_WHILE_IN_USE
}
