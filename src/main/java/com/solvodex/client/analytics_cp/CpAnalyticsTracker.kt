/*
 * Turns each app analytics event into a TrackEvent and queues it through the repository for later
 * upload. Screen events first update the shared ScreenInfoHolder, so the record carries the new
 * screen.
 */
package com.solvodex.client.analytics_cp

import com.solvodex.client.analytics.AnalyticsEvent
import com.solvodex.client.analytics.AnalyticsTracker
import com.solvodex.client.analytics.AppBackgroundEvent
import com.solvodex.client.analytics.AppForegroundEvent
import com.solvodex.client.analytics.ExternalLinkEvent
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.analytics_cp.domain.repository.CpAnalyticsRepository
import com.solvodex.client.base.ScreenInfoHolder
import com.solvodex.client.base.onIo
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.v2.domain.model.TrackEvent
import com.solvodex.client.v2.domain.model.enum_.EventEnum
import org.joda.time.DateTime

/**
 * Stores each event for the backend's own analytics, with the screen it happened on and the one
 * before; a screen event makes its screen the current one.
 */
class CpAnalyticsTracker(
    private val screenInfoHolder: ScreenInfoHolder,
    private val analyticsRepository: CpAnalyticsRepository,
) : AnalyticsTracker {

    override fun track(event: AnalyticsEvent) {
        // Setting the screen before building the record makes a ScreenEvent's record name its own
        // screen rather than the one it left.
        if (event is ScreenEvent) screenInfoHolder.setScreen(event.name)
        // The `when` is exhaustive over the sealed AnalyticsEvent, so a new event type will not
        // compile until it is mapped here.
        val type = when (event) {
            is ScreenEvent -> EventEnum.SCREEN_OPENED
            is AppForegroundEvent -> EventEnum.APP_GOES_TO_FOREGROUND
            is AppBackgroundEvent -> EventEnum.APP_GOES_TO_BACKGROUND
            is ExternalLinkEvent -> EventEnum.EXTERNAL_LINK_VIEWED
        }
        // The tour and trip ids stay null. Only external-link events carry a url, and a missing
        // screen becomes an empty string.
        val trackEvent = TrackEvent(
            event = type,
            screen = screenInfoHolder.screen.orEmpty(),
            previousScreen = screenInfoHolder.previousScreen,
            ts = DateTime.now(),
            tourId = null,
            itineraryGroupId = null,
            tripFlowId = null,
            userTripFlowId = null,
            url = (event as? ExternalLinkEvent)?.url
        )
        // The store is subscribed here but not awaited, so track returns without waiting for it.
        analyticsRepository.track(trackEvent).onIo().subscribeSafe()
    }
}
