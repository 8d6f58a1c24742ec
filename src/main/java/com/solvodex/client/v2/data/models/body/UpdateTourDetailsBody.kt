/*
 * Gson request body with two integer lists, sent under the keys "tripflow" and "request_booking".
 */
package com.solvodex.client.v2.data.models.body

import com.google.gson.annotations.SerializedName

data class UpdateTourDetailsBody(
    @SerializedName("tripflow")
    val tripflow: List<Int>,
    @SerializedName("request_booking")
    val requestBooking: List<Int>
)
