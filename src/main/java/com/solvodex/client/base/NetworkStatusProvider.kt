package com.solvodex.client.base

import io.reactivex.Observable

/**
 * Connectivity as a one-off check and as a stream of changes.
 */
interface NetworkStatusProvider {

    fun isConnected(): Boolean

    /**
     * The Android implementation emits the current state first, then only changes.
     */
    fun observeNetworkStatus(): Observable<Boolean>
}
