/*
 * Gson maps a JSON thread onto this record, where the snippet and its creator may be null.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TwistThreadDto(
	@SerializedName("id") val id: Int,
	@SerializedName("title") val title: String,
	@SerializedName("snippet") val snippet: String?,
	@SerializedName("snippet_creator") val snippetCreator: Int?,
	@SerializedName("pinned") val pinned: Boolean,
	@SerializedName("is_archived") val archived: Boolean,
)
