/*
 * Maps on-trip document DTOs into stored tour activity document entities, and those entities into
 * domain activity documents. Missing sequence and deep-link values get defaults on the way in.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.toOntripDocumentType
import com.solvodex.client.v2.data.models.dto.OntripDocumentDto
import com.solvodex.client.v2.data.models.entity.TourActivityDocumentEntity
import com.solvodex.client.v2.domain.model.ActivityDocument
import com.solvodex.client.v2.domain.model.OntripDocument

fun OntripDocumentDto.toTourActivityDocumentEntity(): TourActivityDocumentEntity {
    return TourActivityDocumentEntity(
        documentId = id,
        sequence = sequence ?: 0,
        name = name,
        link = link,
        type = type,
        deepLink = deepLink ?: false
    )
}

/**
 * The same documentId fills both the activity document id and the nested on-trip document id. A
 * null type stays null.
 */
fun TourActivityDocumentEntity.toActivityDocument(): ActivityDocument {
    return ActivityDocument(
        activityDocumentId = documentId,
        sequence = sequence,
        ontripDocument = OntripDocument(
            ontripDocumentId = documentId,
            name = name,
            link = link,
            type = type?.toOntripDocumentType(),
            deepLink = deepLink,
        )
    )
}
