/*
 * Gson maps a JSON user's id and short_name onto this record.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TwistUserDto(
	@SerializedName("id") val id: Int,
	@SerializedName("short_name") val shortName: String,
)
