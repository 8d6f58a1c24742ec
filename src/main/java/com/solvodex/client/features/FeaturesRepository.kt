package com.solvodex.client.features

/** A switchable part of the app. */
sealed class Feature(val key: String)

/** Chat with the tour's guides and support (Twilio conversations and its push messages). */
object Chat : Feature("chat")

/**
 * Lookup is by Feature object; Feature does not override equals, so identity decides.
 */
interface FeaturesRepository {
    fun isEnabled(feature: Feature): Boolean
}
