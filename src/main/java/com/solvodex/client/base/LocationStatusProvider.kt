package com.solvodex.client.base

import io.reactivex.Observable

/** Whether the device's location services are switched on, now and as they change. */
interface LocationStatusProvider {

    fun isLocationEnabled(): Boolean

    /**
     * The Android implementation emits the current state first, then only changes.
     */
    fun observeLocationStatus(): Observable<Boolean>
}
