/*
 * Value holder for an unread entry; equality and hashing compare all four fields.
 */
package com.solvodex.client.v2.domain.model

data class TwistUnreadThread(
    val channelId: Int,
    val threadId: Int,
    val objIndex: Int,
    val directMention: Boolean
)
