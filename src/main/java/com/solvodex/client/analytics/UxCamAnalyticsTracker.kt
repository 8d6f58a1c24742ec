/*
 * Forwards each analytics event's name and params to UXCam unchanged.
 */
package com.solvodex.client.analytics

import com.uxcam.UXCam

class UxCamAnalyticsTracker : AnalyticsTracker {

    override fun track(event: AnalyticsEvent) {
        UXCam.logEvent(event.name, event.params)
    }
}
