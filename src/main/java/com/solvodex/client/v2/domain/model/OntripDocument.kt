package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.OntripDocumentType

/**
 * For FILE documents the extension is never null, because split always returns at least one
 * element. For "guide.pdf" it is "pdf", but a link with no '.' yields the whole link.
 */
data class OntripDocument(
    val ontripDocumentId: Int,
    val name: String,
    val link: String,
    val type: OntripDocumentType?,
    val deepLink: Boolean
) {
    /**
     * Text after the last '.' of [link] for file documents, otherwise null.
     */
    val fileExtension: String?
        get() = if (type == OntripDocumentType.FILE) link.split(".").lastOrNull() else null
}
