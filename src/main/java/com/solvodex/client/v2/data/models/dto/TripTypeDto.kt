/*
 * Gson fills this immutable trip-type record from JSON, nesting an ImageDto and implementing
 * SyncData.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TripTypeDto(
	@SerializedName("id") val id: Int,
	@SerializedName("name") val name: String,
	@SerializedName("image") val image: ImageDto,
	@SerializedName("description") val description: String,
	@SerializedName("sequence") val sequence: Int,
) : SyncData
