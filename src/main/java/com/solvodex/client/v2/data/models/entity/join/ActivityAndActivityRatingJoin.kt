package com.solvodex.client.v2.data.models.entity.join

/**
 * Represents a **Many-to-Many relationship** between [Activity] and [ActivityRating].
 *
 * Allows a single activity to be associated with multiple ratings,
 * and a single rating to be shared by multiple activities.
 *
 * @property activityId The foreign key referencing the parent [Activity].
 * @property activityRatingId The foreign key referencing the associated [ActivityRating].
 */
data class ActivityAndActivityRatingJoin(
    val activityId: Int,
    val activityRatingId: Int,
)
