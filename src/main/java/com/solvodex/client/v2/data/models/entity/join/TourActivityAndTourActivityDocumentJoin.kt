package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Represents a **Many-to-Many relationship** between [TourActivity] and [TourActivityDocument].
 *
 * Allows a single tour activity to be linked to multiple documents,
 * and a document to be reused across multiple tour activities.
 *
 * @property tourActivityId The foreign key referencing the [TourActivity].
 * @property tourActivityDocumentId The foreign key referencing the [TourActivityDocument].
 */
@Entity(primaryKeys = ["tourActivityId", "tourActivityDocumentId"])
data class TourActivityAndTourActivityDocumentJoin(
    val tourActivityId: Int,
    val tourActivityDocumentId: Int,
)
