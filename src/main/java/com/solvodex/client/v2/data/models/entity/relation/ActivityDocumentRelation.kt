package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.OntripDocumentEntity

/**
 * An activity document with the on-trip document it points to; null when that document is not
 * stored.
 */
data class ActivityDocumentRelation(
    @Embedded val activityDocument: ActivityDocumentEntity,
    @Relation(parentColumn = "ontripDocumentId", entityColumn = "ontripDocumentId")
    val ontripDocument: OntripDocumentEntity?
)
