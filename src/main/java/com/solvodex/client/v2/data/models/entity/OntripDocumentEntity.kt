/*
 * Stores on-trip documents in the Room table tbOntripDocument, one row per ontripDocumentId, each
 * with a version number.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbOntripDocument")
data class OntripDocumentEntity(
    @PrimaryKey val ontripDocumentId: Int,
    val version: Long,
    val name: String,
    val link: String,
    val type: Int?,
    val deepLink: Boolean
)
