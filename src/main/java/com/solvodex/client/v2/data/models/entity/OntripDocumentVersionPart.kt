package com.solvodex.client.v2.data.models.entity

/**
 * Id and version of an on-trip document, typed as an IdVersionPart.
 */
data class OntripDocumentVersionPart(
    override val id: Int,
    override val version: Long
) : IdVersionPart()
