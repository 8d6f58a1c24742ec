/*
 * Immutable group tour record in which every field except id may be null.
 */
package com.solvodex.client.v2.domain.model

import org.joda.time.DateTime

data class GroupTour(
        val id: Int,
        val name: String?,
        val description: String?,
        val startDate: DateTime?
)
