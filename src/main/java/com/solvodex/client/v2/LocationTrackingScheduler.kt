/*
 * Declares a single schedule call that callers use to start location-tracking work without seeing
 * how that work is set up.
 */
package com.solvodex.client.v2

interface LocationTrackingScheduler {

    fun schedule()
}
