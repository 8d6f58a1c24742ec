/*
 * Gson maps one unread JSON entry, which points to a channel and a thread by integer ids.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TwistUnreadThreadDto(
	@SerializedName("channel_id") val channelId: Int,
	@SerializedName("thread_id") val threadId: Int,
	@SerializedName("obj_index") val objIndex: Int,
	@SerializedName("direct_mention") val directMention: Boolean,
)
