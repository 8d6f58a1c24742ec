/*
 * Holds a timeline type's optional name and Image plus three Boolean flags for time, label and
 * icon.
 */
package com.solvodex.client.v2.domain.model

data class TimelineType(
    val timelineTypeId: Int,
    val version: Long,
    val name: String?,
    val icon: Image?,
    val showTime: Boolean,
    val showLabel: Boolean,
    val showIcon: Boolean,
)
