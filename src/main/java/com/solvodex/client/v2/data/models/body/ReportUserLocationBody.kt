/*
 * Gson request body sending a latitude and longitude as non-null doubles.
 */
package com.solvodex.client.v2.data.models.body

import com.google.gson.annotations.SerializedName

data class ReportUserLocationBody(
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double
)
