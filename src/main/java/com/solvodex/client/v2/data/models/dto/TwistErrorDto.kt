/*
 * Gson maps the error_-prefixed JSON keys onto the shorter uuid, code and message properties.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TwistErrorDto(
	@SerializedName("error_uuid") val uuid: String,
	@SerializedName("error_code") val code: Int,
	@SerializedName("error_string") val message: String
)
