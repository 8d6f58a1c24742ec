/*
 * Gson builds this immutable channel record from JSON, reading the archived flag alongside name
 * and description.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TwistChannelDto(
	@SerializedName("id") val id: Int,
	@SerializedName("archived") val archived: Boolean,
	@SerializedName("name") val name: String,
	@SerializedName("description") val description: String,
)
