/*
 * Gson request body whose single field sends a Boolean under the key "id".
 */
package com.solvodex.client.v2.data.models.body

import com.google.gson.annotations.SerializedName

data class UpdateTourPreTripItemsBody(
    @SerializedName("id")
    val id: Boolean
)
