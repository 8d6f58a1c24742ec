/*
 * Value holder for a thread; equality and hashing cover all six fields.
 */
package com.solvodex.client.v2.domain.model

data class TwistThread(
    val id: Int,
    val title: String,
    val snippet: String?,
    val snippetCreator: Int?,
    val pinned: Boolean,
    val archived: Boolean
)
