/*
 * An optional start, end and list of dates, with an enabled flag.
 */
package com.solvodex.client.v2.domain.model

import org.joda.time.DateTime

data class Schedule(
    val end: DateTime?,
    val dates: List<DateTime>?,
    val start: DateTime?,
    val enabled: Boolean
)
