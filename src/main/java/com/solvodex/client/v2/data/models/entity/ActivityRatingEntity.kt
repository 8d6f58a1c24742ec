package com.solvodex.client.v2.data.models.entity

/**
 * Plain data holder for one rating source; the five per-star fields hold percentages rather than
 * counts when pctsInsteadOfCounts is true.
 */
data class ActivityRatingEntity(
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
    val dateLastUpdated: String?,
    val entryType: String
)
