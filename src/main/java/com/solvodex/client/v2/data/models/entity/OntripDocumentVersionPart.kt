/*
 * Pairs a document's id with its version, taking the id from a query's ontripDocumentId column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class OntripDocumentVersionPart(
    @ColumnInfo(name = "ontripDocumentId") override val id: Int,
    override val version: Long
) : IdVersionPart()
