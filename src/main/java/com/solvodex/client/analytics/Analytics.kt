package com.solvodex.client.analytics

/**
 * Fans every event out to all trackers. The list can be replaced at run time: App builds the
 * trackers after the factory they read from.
 */
class Analytics(var trackers: List<AnalyticsTracker>) {

    /**
     * Trackers run in list order on the caller's thread, and one that throws stops the rest for
     * that event. The list is read anew on each call.
     */
    fun track(event: AnalyticsEvent) {
        trackers.forEach { it.track(event) }
    }
}

/** One analytics backend. */
interface AnalyticsTracker {
    fun track(event: AnalyticsEvent)
}

/** A PM implementing this reports its screen when it is shown. */
interface AnalyticsScreen {
    val screenEvent: ScreenEvent
}
