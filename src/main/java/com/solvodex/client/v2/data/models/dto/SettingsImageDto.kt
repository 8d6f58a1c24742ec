/*
 * Image settings nested in SettingsDto: a base string plus the allowed fit values and sizes.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class SettingsImageDto(
    @SerializedName("base")
    val base : String,

    @SerializedName("allowed")
    val allowed : SettingsAllowedImageDto
)
