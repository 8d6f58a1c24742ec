/*
 * A tracked event: what happened, on which screen and after which screen, when, and the tour or
 * trip flow ids it concerns.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.EventEnum
import org.joda.time.DateTime

data class TrackEvent(
    val event: EventEnum,
    val screen: String,
    val previousScreen: String?,
    val ts: DateTime?,
    val tourId: Int?,
    val itineraryGroupId: Int?,
    val tripFlowId: Int?,
    val userTripFlowId: Int?,
    val url: String?
)
