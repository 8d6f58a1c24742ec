package com.solvodex.client.analytics

import com.solvodex.client.logger.Logger

/** Writes every event to the log, for debugging what the other trackers receive. */
class LoggerAnalyticsTracker : AnalyticsTracker {

    override fun track(event: AnalyticsEvent) {
        // Params print as a map, e.g. "ScreenEvent's GuideComments {}" or "ExternalLinkViewed
        // {url=..., screen=...}".
        Logger.log(Logger.Priority.DEBUG, "Analytics", "${event.name} ${event.params}")
    }
}
