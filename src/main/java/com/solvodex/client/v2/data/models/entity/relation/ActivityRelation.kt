package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityImageEntity
import com.solvodex.client.v2.data.models.entity.ActivityRatingEntity
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityDocumentJoin
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityImageJoin
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityRatingJoin

/**
 * An activity with its images, documents and ratings, each linked through its join table.
 */
data class ActivityRelation(
    @Embedded val activity: ActivityEntity,
    @Relation(
        parentColumn = ActivityEntity.colId,
        entityColumn = ActivityImageEntity.colId,
        associateBy = Junction(ActivityAndActivityImageJoin::class)
    )
    val activityImages: List<ActivityImageEntity>?,
    @Relation(
        entity = ActivityDocumentEntity::class,
        parentColumn = ActivityEntity.colId,
        entityColumn = ActivityDocumentEntity.colId,
        associateBy = Junction(ActivityAndActivityDocumentJoin::class)
    )
    val documentRelations: List<ActivityDocumentRelation>?,
    @Relation(
        parentColumn = ActivityEntity.colId,
        entityColumn = ActivityRatingEntity.colId,
        associateBy = Junction(ActivityAndActivityRatingJoin::class)
    )
    val ratings: List<ActivityRatingEntity>?
)
