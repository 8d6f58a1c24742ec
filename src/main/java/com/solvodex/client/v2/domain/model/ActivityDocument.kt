/*
 * Pairs an OntripDocument with an id and a sequence value.
 */
package com.solvodex.client.v2.domain.model

data class ActivityDocument(
    val activityDocumentId: Int,
    val sequence: Int,
    val ontripDocument: OntripDocument
)
