/*
 * Gson maps one JSON comment, with its creator, timestamp and reactions, onto this record.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TwistCommentDto(
	@SerializedName("id") val id: Int,
	@SerializedName("creator") val creator: Int,
	@SerializedName("creator_name") val creatorName: String?,
	@SerializedName("posted_ts") val postedTs: Long,
	@SerializedName("content") val content: String,
	@SerializedName("obj_index") val objIndex: Int,
	@SerializedName("reactions") val reactions: Map<String, List<Int>>
)
