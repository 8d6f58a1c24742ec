package com.solvodex.client.sentry

import com.solvodex.client.ASSIGN_TO_KEY
import com.solvodex.client.AssignTo
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryOptions

/** Marks every event with the team it is assigned to: DEV when the logging code named none. */
class SentryBeforeSendCallback : SentryOptions.BeforeSendCallback {

    override fun execute(event: SentryEvent, hint: Hint): SentryEvent {
        // A tag set by the logging code is kept. Only a missing tag becomes DEV.
        if (event.getTag(ASSIGN_TO_KEY) == null) event.setTag(ASSIGN_TO_KEY, AssignTo.DEV.tag)
        return event
    }
}
