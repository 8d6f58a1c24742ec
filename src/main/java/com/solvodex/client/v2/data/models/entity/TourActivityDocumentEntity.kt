package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row keyed by documentId, in which only type may be null.
 */
@Entity(tableName = "TourActivityDocument")
data class TourActivityDocumentEntity(
    @PrimaryKey val documentId: Int,
    val name: String,
    val link: String,
    val type: Int?,
    val deepLink: Boolean,
    val sequence: Int
)
