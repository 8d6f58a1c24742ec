package com.solvodex.client.permissions

import android.os.Build
import com.solvodex.client.permissions.check.PermissionControl
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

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
    // Example: a grant on Android 12 with status DENIED gives ALWAYS_WHILE_IN_USE; with
    // ALWAYS_ALLOWED it stays.
    locationStatus = when {
        !granted -> LocationStatus.DENIED
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || locationStatus == LocationStatus.ALWAYS_ALLOWED -> LocationStatus.ALWAYS_ALLOWED
        else -> LocationStatus.ALWAYS_WHILE_IN_USE
    }
}

/**
 * Acts on the answers to a screen's location requests as the app does wherever it asks: each answer
 * is recorded for the sync; a foreground grant schedules the position reports and, from Android 10
 * on, asks for background location.
 */
fun UserPermissionsRepository.handleLocationResults(
    location: PermissionControl,
    background: PermissionControl,
    dataRepository: DataRepository
): Disposable = CompositeDisposable(
    location.result.subscribe { result ->
        val granted = result == PermissionControl.Result.GRANTED
        // Recorded before the background check, whose own result then overwrites the status.
        setLocationResult(granted)
        if (granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) background.check()
        if (granted) dataRepository.scheduleUserPositionUpdates()
    },
    background.result.subscribe {
        // A denied background request keeps while-in-use: here background is asked only after a
        // foreground grant.
        locationStatus = if (it == PermissionControl.Result.GRANTED) LocationStatus.ALWAYS_ALLOWED else LocationStatus.ALWAYS_WHILE_IN_USE
    }
)
