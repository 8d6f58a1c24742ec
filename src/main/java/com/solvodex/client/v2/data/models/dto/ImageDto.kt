/*
 * Maps the short JSON keys p and s to prefix and suffix.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class ImageDto(
    @field:SerializedName("p")
    val prefix: String,
    @field:SerializedName("s")
    val suffix: String
)
