/*
 * Immutable record of one comment: its author, creation timestamp, text, object index and
 * reactions, with equality comparing every field.
 */
package com.solvodex.client.v2.domain.model

data class TwistComment(
        val id: Int,
        val incoming: Boolean,
        val creatorId: Int,
        val creatorName: String?,
        val createdTimestamp: Long,
        val content: String,
        val objIndex: Int,
        val reactions: Map<String, List<Int>>,
)
