package com.solvodex.client.v2.data.models.entity.join

/**
 * Represents a **Many-to-Many relationship** between [Activity] and [ActivityImage].
 *
 * This allows one activity to be associated with multiple images, and one image to be shared by multiple activities.
 *
 * @property activityId Foreign key to [Activity].
 * @property activityImageId Foreign key to [ActivityImage].
 */
data class ActivityAndActivityImageJoin(
    val activityId: Int,
    val activityImageId: Int,
)
