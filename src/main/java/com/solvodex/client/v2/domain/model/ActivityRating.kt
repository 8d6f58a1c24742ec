/*
 * Immutable record of one activity rating: five per-star tallies, a total, a star value, an
 * optional source name and URL, and an EntryType.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.EntryType

/**
 * Nothing here checks that reviewCount equals the sum of the five per-star fields.
 */
data class ActivityRating(
    val activityRatingId: Int,
    val includeInAggregate: Boolean,
    val pctsInsteadOfCounts: Boolean,
    val reviewCount1Star: Long,
    val reviewCount2Star: Long,
    val reviewCount3Star: Long,
    val reviewCount4Star: Long,
    val reviewCount5Star: Long,
    val reviewCount: Long,
    val reviewSourceName: String?,
    val reviewSourceUrl: String?,
    val starRating: Double,
    val entryType: EntryType
)
