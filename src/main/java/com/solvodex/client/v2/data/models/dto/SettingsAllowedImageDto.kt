/*
 * Gson-mapped lists of allowed image fit values, widths and heights. Kotlin declares them
 * non-null, but Gson still leaves a missing list null.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class SettingsAllowedImageDto(
    @SerializedName("fit")
    val fit: List<String>,

    @SerializedName("width")
    val width: List<Int>,

    @SerializedName("height")
    val height: List<Int>
)
