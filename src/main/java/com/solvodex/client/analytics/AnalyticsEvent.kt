package com.solvodex.client.analytics

/**
 * Sealed, so a new event type must be mapped wherever events are matched exhaustively, as in
 * CpAnalyticsTracker.
 */
sealed class AnalyticsEvent(val name: String, val params: Map<String, String> = emptyMap())

/** A screen was shown; name is the screen's analytics name, e.g. "GuideComments". */
class ScreenEvent(name: String) : AnalyticsEvent(name)

object AppForegroundEvent : AnalyticsEvent("AppGoesToForeground")

object AppBackgroundEvent : AnalyticsEvent("AppGoesToBackground")

/** An external page was opened in the browser from the screen named fromScreen. */
class ExternalLinkEvent(val url: String, fromScreen: String?) :
    AnalyticsEvent("ExternalLinkViewed", mapOfNotNull("url" to url, "screen" to fromScreen))

/**
 * Drops pairs whose value is null: with fromScreen null, params holds only the url entry.
 */
private fun mapOfNotNull(vararg pairs: Pair<String, String?>): Map<String, String> =
    pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
