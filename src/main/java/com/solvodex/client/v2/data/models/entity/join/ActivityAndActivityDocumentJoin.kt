package com.solvodex.client.v2.data.models.entity.join

/**
 * Represents a **Many-to-Many relationship** between [Activity] and [ActivityDocument].
 *
 * This is a join table that allows a single activity to be associated with multiple documents,
 * and a single document can be shared by multiple activities.
 *
 * @property activityId The foreign key referencing the [Activity] entity.
 * @property activityDocumentId The foreign key referencing the [ActivityDocument] entity.
 */
data class ActivityAndActivityDocumentJoin(
    val activityId: Int,
    val activityDocumentId: Int,
)
