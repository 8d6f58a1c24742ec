/*
 * Implements scheduling by passing the call straight to the application object's
 * setupSendUserPositionWork; the class keeps no state of its own.
 */
package com.solvodex.client.v2

import com.solvodex.client.App

class LocationTrackingSchedulerImpl(private val app: App) : LocationTrackingScheduler {

    override fun schedule() {
        app.setupSendUserPositionWork()
    }
}
