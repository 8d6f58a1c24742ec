/*
 * Adds a listener to Logger when Sentry registers the integration and routes each log entry by its
 * mapped level. An entry at or above the event threshold is captured as an event only, not also as
 * a breadcrumb. A lower entry that still clears the breadcrumb threshold becomes a breadcrumb, and
 * anything below both is dropped. Levels are compared by SentryLevel ordinal, which runs from
 * DEBUG upward.
 */
package com.solvodex.client.sentry

import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.domain.repository.AuthStorage
import io.sentry.Breadcrumb
import io.sentry.IHub
import io.sentry.Integration
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.Message
import io.sentry.protocol.User

/**
 * Sends the app's log to Sentry: entries from [minEventLevel] up become events, entries from
 * [minBreadcrumbLevel] up become breadcrumbs. Events carry the user (or, before login, the
 * installation) and the entry's metadata as tags.
 */
class SentryLoggerIntegration(
    private val authStorage: AuthStorage,
    private val minEventLevel: SentryLevel,
    private val minBreadcrumbLevel: SentryLevel,
) : Integration {

    override fun register(hub: IHub, options: SentryOptions) {
        Logger.addListener { priority, tag, message, throwable, metadata ->
            val level = priority.toSentryLevel()
            // For example, with minEventLevel ERROR and minBreadcrumbLevel INFO, a WARN entry maps
            // to WARNING, fails this test and becomes a breadcrumb, while a DEBUG entry is
            // dropped.
            if (level.ordinal >= minEventLevel.ordinal) {
                val event = SentryEvent(throwable).apply {
                    this.level = level
                    logger = tag
                    this.message = Message().apply { this.message = message }
                    metadata?.forEach { (key, value) -> setTag(key, value) }
                    user = User().apply {
                        // A user id of 0 or less counts as not signed in, so the installation id
                        // identifies the device instead.
                        id = authStorage.userId.takeIf { it > 0 }?.toString() ?: authStorage.installationId
                    }
                }
                hub.captureEvent(event)
            } else if (level.ordinal >= minBreadcrumbLevel.ordinal) {
                hub.addBreadcrumb(Breadcrumb().apply {
                    this.level = level
                    category = tag
                    // With no message text, the breadcrumb shows the throwable's description
                    // instead, because a breadcrumb has no field for the exception itself.
                    this.message = message ?: throwable?.toString()
                    metadata?.forEach { (key, value) -> setData(key, value) }
                })
            }
        }
    }

    private fun Logger.Priority.toSentryLevel() = when (this) {
        Logger.Priority.DEBUG -> SentryLevel.DEBUG
        Logger.Priority.INFO -> SentryLevel.INFO
        Logger.Priority.WARN -> SentryLevel.WARNING
        Logger.Priority.ERROR -> SentryLevel.ERROR
    }
}
