package com.solvodex.client.v2.domain.model

/**
 * A file to download for offline use; two documents with the same url are the same document.
 */
data class Document(
    val url: String
)
